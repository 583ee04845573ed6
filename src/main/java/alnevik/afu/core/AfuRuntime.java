/*
 * Captures the host app's own resources, class loader, package info and a copy of its
 * ApplicationInfo, then tries to move the process onto a preloaded upgrade by parsing its package,
 * loading its dex and installing a fixed chain of hooks. loadUpgrade is the single entry point and
 * needs an Application that already has a base context, since every step reads from it. Each
 * attempt that finds a version appends one stat map, for success or failure, to statList. The
 * upgrade's Application is exposed by getUpgradeApplication only after every hook has installed.
 */
package alnevik.afu.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alnevik.afu.core.hook.ActivityManagerHook;
import alnevik.afu.core.hook.ActivityThreadHandlerHook;
import alnevik.afu.core.hook.ApplicationHook;
import alnevik.afu.core.hook.ApplicationInfoHook;
import alnevik.afu.core.hook.ClassLoaderHook;
import alnevik.afu.core.hook.Hook;
import alnevik.afu.core.hook.LoadedApkDirsHook;
import alnevik.afu.core.hook.NotificationServiceHook;
import alnevik.afu.core.hook.PackageManagerHook;
import alnevik.afu.core.hook.ResourcesHook;
import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.version.VersionInfo2;
import alnevik.afu.core.version.VersionScanner;

/**
 * Loads the newest preloaded version (versions/N under the AFU base dir) into this process: parses
 * its package, makes its class loader and installs the hooks in order; when one fails, every hook
 * tried is restored in reverse order. The getters give the host's own (origin) state, which
 * AfuBaseApplication hands to the upgrade's Application.
 */
public class AfuRuntime {

    private final Application application;
    /**
     * Holds one map per loadUpgrade call that got past the empty-version check; getStatList hands
     * out this same list, so the caller also sees entries added later.
     */
    private final List<Map<String, String>> statList = new ArrayList<>();
    /**
     * Set only on full success; while it is null, getUpgradeApplication returns null.
     */
    private VersionInfo2 version;
    private Resources resources;
    private PackageInfo packageInfo;
    private ClassLoader classLoader;
    private ApplicationInfo applicationInfo;

    public AfuRuntime(Application application) {
        this.application = application;
    }

    /**
     * Returns true only when every hook installed; on false the hooks that were tried have been
     * restored and the host code keeps running.
     */
    public boolean loadUpgrade() {
        long start = SystemClock.elapsedRealtime();
        File versionsDir = new File(AfuPaths.getBaseDir(application), AfuPaths.VERSIONS_DIR);
        // Only versions whose dex is ready count; element 0 is the only one tried, and the others
        // are not tried if it fails.
        List<VersionInfo2> versions = VersionScanner.listVersions(versionsDir, VersionScanner.MODE_DEX_READY);
        if (versions.isEmpty()) {
            AfuLog.debug("AfuRuntime no preloaded version");
            return false;
        }
        VersionInfo2 info = versions.get(0);
        List<Hook> tried = new ArrayList<>();
        // Names the stage that was running when a throwable arrives and goes into the failure
        // stat, e.g. "dex" when loadDex throws, or a hook's name.
        String step = "package";
        try {
            Context base = application.getBaseContext();
            // Both values are read from private framework fields; a missing field throws here and
            // fails the load at step "package" before anything has changed.
            Object loadedApk = getField(base, "mPackageInfo");
            Object activityThread = getField(loadedApk, "mActivityThread");
            ApplicationInfo appInfo = application.getApplicationInfo();
            // A copy taken before any hook runs, so getApplicationInfo keeps the host's values;
            // the live appInfo goes to ApplicationInfoHook beside it.
            applicationInfo = new ApplicationInfo(appInfo);
            // Captured from the host before the hooks run, and left set even when the load fails
            // later on.
            resources = application.getResources();
            classLoader = application.getClassLoader();
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);

            info.setApplication(application);
            long parseTime = info.parsePackage(application);
            // A negative result means the installed package is newer; the throw reaches the catch
            // with step still "package" and no hooks tried.
            if (info.compareWith(packageInfo) < 0) {
                // An installed apk newer than the preloaded version replaces it.
                info.deleteVersionDir();
                throw new IllegalStateException("older than installed " + packageInfo.versionName);
            }
            step = "dex";
            long dexTime = info.loadDex(classLoader, packageInfo);
            // Starts as the success event; each hook then adds its install result under its own
            // name, and the total time is added last.
            Map<String, String> stat = StatEvents.buildParams("afu_load_success", "upgrade_version", info.getVersionName(),
                    "version_changed", String.valueOf(info.isVersionChanged()), "parse", String.valueOf(parseTime), "dex", String.valueOf(dexTime));
            // The loaded apk rebuilds its Resources from the dirs set before, and the context takes them.
            Hook[] hooks = {new ApplicationInfoHook(applicationInfo, appInfo), new LoadedApkDirsHook(loadedApk, applicationInfo),
                    new ClassLoaderHook(loadedApk, classLoader), new ResourcesHook(loadedApk, activityThread, base, resources),
                    new ActivityThreadHandlerHook(activityThread), new PackageManagerHook(base, activityThread),
                    new ActivityManagerHook(application, resources, applicationInfo),
                    new NotificationServiceHook(application, resources, applicationInfo), new ApplicationHook(loadedApk, application)};
            // The array order is the install order, and the restore loop in the catch walks it
            // backwards.
            for (Hook hook : hooks) {
                step = hook.name();
                // Added before install, so a hook that throws partway is restored as well.
                tried.add(hook);
                stat.put(step, String.valueOf(hook.install(info)));
            }
            // Measured from the start of loadUpgrade, so scanning, parsing and dex loading are
            // included.
            stat.put("time", String.valueOf(SystemClock.elapsedRealtime() - start));
            statList.add(stat);
            // Assigned last, so a load that stops partway never exposes the upgrade's Application.
            version = info;
            return true;
        } catch (Throwable t) {
            AfuLog.warn(t);
            // Reverse order undoes the most recent hook first, so each hook is restored before the
            // ones installed ahead of it.
            for (int i = tried.size() - 1; i >= 0; i--) {
                tried.get(i).restore(info);
            }
            // The failure stat records the step, the throwable's class and message, and the
            // version that was tried.
            statList.add(StatEvents.buildParams("afu_load_fail", "step", step, "cls", t.getClass().getName(),
                    "msg", t.getMessage(), "upgrade_version", info.getVersionName()));
            return false;
        }
    }

    /**
     * Searches only the fields declared by the target's own class, not inherited ones; a miss
     * throws NoSuchFieldException.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public List<Map<String, String>> getStatList() {
        return statList;
    }

    public Application getUpgradeApplication() {
        return version == null ? null : version.getApplication();
    }

    public Resources getResources() {
        return resources;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
