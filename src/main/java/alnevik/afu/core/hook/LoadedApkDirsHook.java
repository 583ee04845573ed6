/*
 * Repoints a LoadedApk-like object's mAppDir, mResDir and mLibDir fields through reflection.
 * install aims the first two at the upgrade apk and mLibDir at its native library directory, both
 * taken from VersionInfo2. restore writes back the sourceDir and nativeLibraryDir of the
 * ApplicationInfo given at construction. Both methods use getDeclaredField on the target's runtime
 * class, so each field must be declared on that exact class, not inherited from a superclass.
 */
package alnevik.afu.core.hook;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import java.lang.reflect.Field;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.version.VersionInfo2;

public class LoadedApkDirsHook implements Hook {

    private final Object target;
    private final ApplicationInfo appInfo;

    public LoadedApkDirsHook(Object loadedApk, ApplicationInfo stubInfo) {
        this.target = loadedApk;
        this.appInfo = stubInfo;
    }

    @Override
    public void restore(VersionInfo2 info) {
        // Each field is written in its own try block, so a missing or unwritable field is logged
        // and the other two are still restored.
        Class<?> clazz = target.getClass();
        ApplicationInfo appInfo = this.appInfo;
        String apkDir = appInfo.sourceDir;
        String libDir = appInfo.nativeLibraryDir;
        try {
            Field mAppDir = clazz.getDeclaredField("mAppDir");
            mAppDir.setAccessible(true);
            mAppDir.set(target, apkDir);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
        try {
            Field mResDir = clazz.getDeclaredField("mResDir");
            mResDir.setAccessible(true);
            mResDir.set(target, apkDir);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
        try {
            Field mLibDir = clazz.getDeclaredField("mLibDir");
            mLibDir.setAccessible(true);
            mLibDir.set(target, libDir);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public long install(VersionInfo2 info) throws Throwable {
        // Fails fast: a reflective error propagates out, possibly after earlier fields were
        // already changed, which is what restore undoes. The result is elapsed milliseconds from
        // elapsedRealtime, e.g. a start at 5000 and an end at 5003 returns 3.
        long consume = SystemClock.elapsedRealtime();
        Class<?> clazz = target.getClass();
        String apkPath = info.apkFile.getAbsolutePath();
        String soPath = info.soDir.getAbsolutePath();

        Field mAppDir = clazz.getDeclaredField("mAppDir");
        mAppDir.setAccessible(true);
        mAppDir.set(target, apkPath);

        Field mResDir = clazz.getDeclaredField("mResDir");
        mResDir.setAccessible(true);
        mResDir.set(target, apkPath);

        Field mLibDir = clazz.getDeclaredField("mLibDir");
        mLibDir.setAccessible(true);
        mLibDir.set(target, soPath);

        consume = SystemClock.elapsedRealtime() - consume;
        return consume;
    }

    @Override
    public String name() {
        return "loaded_apk_dirs";
    }
}
