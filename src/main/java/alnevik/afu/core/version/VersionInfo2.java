/*
 * Describes one unpacked upgrade kept in its own numbered directory, made of a package archive, a
 * dex cache and a native library folder. The package info and the class loader start empty and are
 * filled lazily, each only once, by parsePackageInfo and loadDex. The fill and find methods,
 * getBaseline and getVersionTag need parsePackageInfo to have run first, and isVersionChanged also
 * needs setApplication. The fill methods patch the platform's component and application records so
 * they point at this version's archive, libraries, icons, labels and themes.
 */
package alnevik.afu.core.version;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

import alnevik.afu.core.dex.DexLoader;
import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.utils.FileUtils;

public class VersionInfo2 implements Comparable<VersionInfo2> {
    public static final String VERSION_ID_KEY = "afu:version.id";

    /**
     * Number taken from the version directory's name; compareTo orders versions on it.
     */
    public final int localVersion;
    public final File versionDir;// 根目录
    public final File apkFile;// 版本目录下的升级包 upgrade.so
    public final File dexCacheDir;
    public final File soDir;// lib目录

    /**
     * Set by the first successful parsePackageInfo and never reset; null until then.
     */
    private PackageInfo packageInfo;
    private ClassLoader classLoader;
    /**
     * Cached result of isVersionChanged; null means it has not been computed yet.
     */
    private Boolean versionChanged;
    private Application application;

    public VersionInfo2(int localVersion, File versionDir) {
        this.localVersion = localVersion;
        this.versionDir = versionDir;
        apkFile = new File(versionDir, "upgrade.so");
        dexCacheDir = new File(versionDir, "dex_cache");
        soDir = new File(versionDir, "lib/arm");
    }

    private void copyItemInfo(PackageItemInfo original, PackageItemInfo from) {
        if (original == from || null == original || null == from) {
            return;
        }

        original.icon = from.icon;
        original.labelRes = from.labelRes;
        original.logo = from.logo;
        // Meta-data is replaced only when the target already holds a bundle, so a target with null
        // meta-data keeps null.
        if (null != original.metaData) {
            original.metaData = from.metaData;
        }
        if (original instanceof ComponentInfo && from instanceof ComponentInfo) {
            ((ComponentInfo) original).descriptionRes = ((ComponentInfo) from).descriptionRes;
        }
    }

    /**
     * A directory is ready when it exists, has at least one file ending in the suffix, and has no
     * file ending in lock. For example, a folder holding a.so and a.so.lock is not ready. Any
     * exception while listing is logged and reported as not ready.
     */
    public static boolean isDirReady(File dir, final String suffix) {
        boolean flag = false;
        try {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(suffix);
                }
            });
            File[] lockFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith("lock");
                }
            });
            if (dir.exists() && null != files && files.length > 0 && lockFiles.length == 0) {
                flag = true;
            }
        }catch (Throwable e){
            AfuLog.error(e);
        }
        return flag;
    }

    public void checkApkFile() throws Exception {
        if (!apkFile.exists() || !apkFile.isFile()) {
            throw new FileNotFoundException("cannot find file " + apkFile);
        }
    }

    public void checkDexFile() throws Exception {
        if (!isDexReady()) {
            throw new FileNotFoundException("cannot find dex file " + this.dexCacheDir);
        }
    }

    @Override
    public int compareTo(VersionInfo2 another) {
        // Subtracts in reverse so that sorting puts the highest local version first: for this=3
        // and another=5 the result is 2, which places 5 before 3.
        return another.localVersion - this.localVersion;
    }

    public int compareWith(PackageInfo otherPackageInfo) {
        // An unparsed package counts as an empty name, which sorts below any non-empty name.
        return VersionUtils.compareVersionName(packageInfo, otherPackageInfo);
    }

    public void fillApplicationInfo(ApplicationInfo applicationInfo) {
        // Does nothing until parsePackageInfo has run. After that, it points the given record at
        // this version's archive, native folder and theme, and copies icon, label and logo.
        if ((null != this.packageInfo) && (null != applicationInfo)) {
            applicationInfo.sourceDir = this.packageInfo.applicationInfo.sourceDir;
            applicationInfo.publicSourceDir = this.packageInfo.applicationInfo.publicSourceDir;
            applicationInfo.nativeLibraryDir = this.packageInfo.applicationInfo.nativeLibraryDir;
            applicationInfo.theme = this.packageInfo.applicationInfo.theme;
            copyItemInfo(applicationInfo, this.packageInfo.applicationInfo);
        }
    }

    public <T extends ComponentInfo> void fillComponentInfo(T componentInfo) {
        if (null != componentInfo) {
            // When a component with the same name exists in this version, an activity or receiver
            // also takes its theme.
            ComponentInfo component = findComponentInfo(componentInfo);
            if (null != component) {
                if ((componentInfo instanceof ActivityInfo) && (component instanceof ActivityInfo)) {
                    ((ActivityInfo) componentInfo).theme = ((ActivityInfo) component).theme;
                }
                copyItemInfo(componentInfo, component);
            }
            // The application record is patched even when this version has no matching component.
            fillApplicationInfo(componentInfo.applicationInfo);
        }
    }

    public boolean deleteVersionDir() {
        return FileUtils.deleteRecursively(versionDir);
    }

    public Application getApplication() {
        return application;
    }

    public String getBaseline() {
        // Throws IllegalStateException when the package is unparsed or has no afu_baseline entry.
        String baseline = VersionUtils.getBaseline(packageInfo);
        return baseline;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * Matches by class name only. Activities and receivers are searched together because both are
     * ActivityInfo, with activities first; services and providers use their own arrays. Returns
     * the first name match, or null when nothing matches, the package is unparsed, or the argument
     * is none of these types.
     */
    public <T extends ComponentInfo> T findComponentInfo(T info) {
        T result = null;
        if (packageInfo != null && info != null) {
            ComponentInfo[] stubComponents = null;
            if (info instanceof ActivityInfo) {
                ActivityInfo[] activities = packageInfo.activities;
                ActivityInfo[] receivers = packageInfo.receivers;
                int activitiesNum = activities == null ? 0 : activities.length;
                int receiversNum = receivers == null ? 0 : receivers.length;
                int all = activitiesNum + receiversNum;
                if (all > 0) {
                    stubComponents = new ComponentInfo[all];
                    if (activitiesNum > 0) {
                        System.arraycopy(activities, 0, stubComponents, 0, activitiesNum);
                    }
                    if (receiversNum > 0) {
                        System.arraycopy(receivers, 0, stubComponents, activitiesNum, receiversNum);
                    }
                }
            } else if (info instanceof ServiceInfo) {
                stubComponents = packageInfo.services;
            } else if (info instanceof ProviderInfo) {
                stubComponents = packageInfo.providers;
            }
            String target = info.name;
            if (stubComponents != null) {
                for (ComponentInfo cmp : stubComponents) {
                    if (TextUtils.equals(target, cmp.name)) {
                        result = (T) cmp;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getVersionTag(){
        if(packageInfo != null){
            // For example, version name 2.3.1 in directory 7 gives 2.3.1_7, so the same name in a
            // new directory still counts as a different version.
            return packageInfo.versionName+"_"+localVersion;
        }
        return null;
    }

    public String getVersionName() {
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.versionName;
    }

    public boolean isDexReady() {
        // The dex cache is checked only below API 26; from that level on it is always treated as
        // ready.
        if (Build.VERSION.SDK_INT < 26) {
            return isDirReady(dexCacheDir, ".dex");
        }
        return true;
    }

    public boolean isVersionChanged() {
        // Computed once under a lock and cached for the object's life. It compares the id stored
        // by an earlier run with this version's tag, and saves the new tag when they differ, so
        // the next run of the same version sees no change.
        if (versionChanged == null) {
            synchronized (this) {
                if (versionChanged == null) {
                    String oldVersionId = VersionUtils.getCurrentVersionId(application);
                    String currentVersionId = getVersionTag();
                    AfuLog.debug("old_version=" + oldVersionId + " current_version=" + currentVersionId);
                    versionChanged = !TextUtils.equals(oldVersionId, currentVersionId);
                    if (versionChanged) {
                        VersionUtils.saveCurrentVersionId(application, currentVersionId);
                    }
                }
            }
        }
        return versionChanged;
    }

    /**
     * The dex cache is not part of completeness; only the archive and the lib/arm .so files are
     * checked.
     */
    public boolean isComplete(){
        return apkFile.exists()
                && isDirReady(soDir, ".so");
    }

    /**
     * Builds the class loader on the first call only, with cl as parent; later calls keep that
     * loader and ignore their arguments. Returns the elapsed milliseconds.
     */
    public long loadDex(ClassLoader cl, PackageInfo hostPackageInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        if (classLoader == null) {
            classLoader = DexLoader.createClassLoader(cl, apkFile.getAbsolutePath(), dexCacheDir.getAbsolutePath(), soDir.getAbsolutePath(), hostPackageInfo);
        }
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "localVersion=" + localVersion +
                ", versionDir=" + versionDir +
                ", apkFile=" + apkFile +
                ", dexCacheDir=" + dexCacheDir +
                ", soDir=" + soDir +
                ", mPackageInfo=" + packageInfo +
                '}';
    }

    public long parsePackage(Context context) throws Throwable {
        return parsePackageInfo(context, 0);
    }

    /**
     * Parses only when nothing is cached, so a later call with other flags does not parse again.
     * The flags decide which parts, such as components or meta-data, the package manager fills in.
     * Returns the elapsed milliseconds.
     */
    public long parsePackageInfo(Context context, int flag) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        if (packageInfo == null) {
            packageInfo = context.getPackageManager().getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), flag);
            if (packageInfo == null) {
                throw new IllegalArgumentException("cannot get PackageInfo from " + apkFile);
            } else {
                // These paths must be set before the loops, because fillApplicationInfo copies
                // them from this record into each component's application record.
                packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.nativeLibraryDir = soDir.getAbsolutePath();
                if (packageInfo.activities != null) {
                    for (ActivityInfo info : packageInfo.activities) {
                        fillApplicationInfo(info.applicationInfo);
                    }
                }
                if (packageInfo.services != null) {
                    for (ServiceInfo info : packageInfo.services) {
                        fillApplicationInfo(info.applicationInfo);
                    }
                }
                if (packageInfo.receivers != null) {
                    for (ActivityInfo info : packageInfo.receivers) {
                        fillApplicationInfo(info.applicationInfo);
                    }
                }
                if (packageInfo.providers != null) {
                    for (ProviderInfo info : packageInfo.providers) {
                        fillApplicationInfo(info.applicationInfo);
                    }
                }
            }
        }
        return SystemClock.elapsedRealtime() - start;
    }

    public void setApplication(Application app) {
        application = app;
    }
}
