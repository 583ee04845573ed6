/*
 * Builds the class loader for an upgrade's APK by handing the APK path, the dex output dir and the
 * native library dir to ClassLoaderFactory, under the given parent.
 */
package alnevik.afu.core.dex;

import android.content.pm.PackageInfo;

import com.valvotra.dynamicloader.ClassLoaderFactory;

/** The class loader of a preloaded upgrade APK, made by the plugin loader's factory. */
public class DexLoader {

    public static ClassLoader createClassLoader(ClassLoader parent, String apkPath, String dexDir, String soDir,
            PackageInfo hostPackageInfo) throws Throwable {
        return ClassLoaderFactory.newInstance(parent, apkPath, dexDir, soDir);
    }
}
