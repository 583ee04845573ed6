/*
 * Loads a plugin APK from a versioned folder under the app's files directory into its own class
 * loader, then constructs its entry object. Each version lives at baseDirName/version/apkName,
 * with its dex cache and native-library folders beside the APK. loadExistVersion picks the best
 * installed version and loadNewVersion installs a downloaded file; both hand off to load. Each
 * public path calls onDynamicLoadStart first, then onDynamicLoadSuccess or onDynamicLoadFail.
 */
package com.norrirel.dynamicloader;

import android.content.Context;

import com.valvotra.dynamicloader.ApkContext;
import com.valvotra.dynamicloader.ClassLoaderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a plugin (an APK file) installed under the app's files, in its own class loader, and
 * creates its entry object. The plugin names its entry class as a service of the adapter's target
 * type: the first line of {@code META-INF/services/<target class name>} in the plugin file.
 */
public class DynamicLoader {

    private static final String SERVICES = "META-INF/services/";

    /** What to load: the plugin's place, the entry's type and constructor. */
    public interface DynamicLoadAdapter {
        String getLoaderName();

        /**
         * Names both the type the entry object must implement and the service file inside the APK
         * that names the entry class.
         */
        String getTargetClassName();

        boolean needResourcesContext();

        String getMiniVersionName();

        /**
         * Must exactly match a constructor that the entry class declares. The values come from
         * getTargetConstructorParams on each load.
         */
        Class[] getTargetConstructorParamTypes();

        Object[] getTargetConstructorParams(Context targetContext, VersionInfo loadedVersion);

        VersionPath getVersionPath();
    }

    /**
     * Callbacks run on the thread that called loadExistVersion or loadNewVersion, since nothing
     * here switches threads.
     */
    public interface OnDynamicLoadListener {
        void onDynamicLoadStart();

        void onDynamicLoadFail(Throwable tr);

        void onDynamicLoadSuccess(VersionInfo version, Object target);
    }

    /** Loads the highest installed version that is at least the adapter's minimum version. */
    public static void loadExistVersion(Context context, DynamicLoadAdapter adapter, OnDynamicLoadListener listener) {
        listener.onDynamicLoadStart();
        VersionPath path = adapter.getVersionPath();
        File baseDir = new File(context.getFilesDir(), path.baseDirName());
        String best = null;
        // listFiles returns null when the base folder is missing, which ends in the not-found
        // failure below.
        File[] dirs = baseDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                String version = dir.getName();
                // A folder counts only if it holds the APK and its name is at least the minimum
                // version; the highest of those wins. For example, with folders a, b and c, where
                // a lacks the APK and c compares above b, c is loaded.
                if (new File(dir, path.apkName()).isFile()
                        && VersionInfo.compareStringVersion(version, adapter.getMiniVersionName()) >= 0
                        && (best == null || VersionInfo.compareStringVersion(version, best) > 0)) {
                    best = version;
                }
            }
        }
        if (best == null) {
            listener.onDynamicLoadFail(new FileNotFoundException(adapter.getLoaderName() + ": no "
                    + path.apkName() + " in " + baseDir));
            return;
        }
        load(context, adapter, best, listener);
    }

    /**
     * Installs a downloaded version. When a version is already loaded in this process its classes
     * stay in use and the new one is taken at the next load; otherwise the new one is loaded now
     * and the old one removed.
     */
    public static void loadNewVersion(boolean hasLoaded, Context context, String oldVersion, String newVersion,
                                      File apk, DynamicLoadAdapter adapter, OnDynamicLoadListener listener) {
        listener.onDynamicLoadStart();
        VersionPath path = adapter.getVersionPath();
        File baseDir = new File(context.getFilesDir(), path.baseDirName());
        // The copy into the new version's own folder comes first, so a failed copy leaves the
        // other versions untouched.
        File verDir = new File(baseDir, newVersion);
        try {
            if (!verDir.isDirectory() && !verDir.mkdirs()) {
                throw new IOException("can't make " + verDir);
            }
            copy(apk, new File(verDir, path.apkName()));
        } catch (IOException e) {
            listener.onDynamicLoadFail(e);
            return;
        }
        // The running version keeps its classes, so success is reported with no class loader and a
        // null target. The old folder stays for the code already running.
        if (hasLoaded) {
            listener.onDynamicLoadSuccess(new VersionInfo(newVersion, null), null);
            return;
        }
        // Only a different old version is removed. Deleting when the names match would remove the
        // copy just made.
        if (oldVersion != null && !oldVersion.equals(newVersion)) {
            delete(new File(baseDir, oldVersion));
        }
        load(context, adapter, newVersion, listener);
    }

    private static void load(Context context, DynamicLoadAdapter adapter, String version, OnDynamicLoadListener listener) {
        VersionPath path = adapter.getVersionPath();
        File verDir = new File(new File(context.getFilesDir(), path.baseDirName()), version);
        File apk = new File(verDir, path.apkName());
        try {
            // Built from the app's class loader, the APK path, and the dex cache and
            // native-library folders of this version alone.
            ClassLoader classLoader = ClassLoaderFactory.newInstance(context.getClassLoader(), apk.getPath(),
                    new File(verDir, path.dexCacheDirName()).getPath(), new File(verDir, path.soDirName()).getPath());
            VersionInfo info = new VersionInfo(version, classLoader);
            // The plugin gets an ApkContext built on its own loader and APK when it needs its own
            // resources, and the app context otherwise.
            Context targetContext = adapter.needResourcesContext()
                    ? new ApkContext(context, classLoader, apk.getPath()) : context;
            Class<?> entry = classLoader.loadClass(entryClassName(apk, adapter.getTargetClassName()));
            Object target = entry.getDeclaredConstructor(adapter.getTargetConstructorParamTypes())
                    .newInstance(adapter.getTargetConstructorParams(targetContext, info));
            // The check runs after construction, so an entry that does not implement the target
            // type fails the load instead of reaching onDynamicLoadSuccess.
            if (!classLoader.loadClass(adapter.getTargetClassName()).isInstance(target)) {
                throw new ClassCastException(entry.getName() + " is no " + adapter.getTargetClassName());
            }
            listener.onDynamicLoadSuccess(info, target);
        } catch (Throwable tr) {
            listener.onDynamicLoadFail(tr);
        }
    }

    /**
     * Returns the first trimmed line of the service file that is neither blank nor a # comment. A
     * missing entry reads as empty input, so it ends in ClassNotFoundException, as does a file of
     * only comments. For example, the lines "# entry", "" and " com.x.Impl " give com.x.Impl.
     */
    private static String entryClassName(File apk, String targetClassName) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry(SERVICES + targetClassName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(entry == null
                    ? new java.io.ByteArrayInputStream(new byte[0]) : zip.getInputStream(entry), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line;
                }
            }
        }
        throw new ClassNotFoundException(apk.getName() + " names no " + targetClassName);
    }

    private static void copy(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            // Copies in 8 KiB chunks. The last read may fill less, so only n bytes are written.
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Deletes depth-first, since File.delete removes a folder only when it is empty. Failures are
     * ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
