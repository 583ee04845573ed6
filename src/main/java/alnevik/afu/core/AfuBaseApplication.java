/*
 * Acts as a host Application that, on first attach, asks AfuRuntime to load an upgrade and, if
 * that succeeds, hands control to the upgrade's own Application object. The host fills that
 * object's fields by type through reflection with itself and the runtime's resources, package
 * data, class loader and stat list, then attaches it through Application's hidden attach method.
 * Afterwards onCreate and the memory, configuration and terminate callbacks go to that object. An
 * instance running as the upgrade passes callback registrations back to the host it was given.
 * When loading fails, the host runs its own hooks and reports the runtime's queued stat events
 * once the reporter is set up.
 */
package alnevik.afu.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.preload.AfuPreloadCompleteReceiver;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.stat.StatReporterProvider;

public class AfuBaseApplication extends Application {

    /**
     * This and the other origin fields below stay null in a host; they are filled only by a host's
     * reflective injection, when this class is the upgrade application's direct Application
     * subclass.
     */
    private Application mOriginApplication = null;

    private PackageInfo mOriginPackageInfo = null;

    private ApplicationInfo mOriginApplicationInfo;

    private Resources mOriginResources = null;

    private ClassLoader mOriginClassLoader = null;

    /**
     * Set only after loadUpgrade succeeds; a null here is how onCreate and getUpgradeApplication
     * pick the non-upgraded path.
     */
    private AfuRuntime mAfuRuntime;

    /**
     * Stat events from a failed load, held because the reporter is not initialised until onCreate.
     */
    private List<Map<String, String>> mStatList = null;

    private static boolean sUpgradeCompleted;

    private static void stat(Map<String, String> map) {
        StatEvents.reportMap(map);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AfuLog.debug( "attachBaseContext " + this + " upgradeCompleted=" + sUpgradeCompleted + " origin=" + mOriginApplication);

        // An instance already given a host, or a later attach after a successful load in this
        // class loader, skips loading and only runs the hook, so the upgrade is not loaded a
        // second time.
        if (mOriginApplication != null || sUpgradeCompleted) {
            onAttachBaseContext(base);
            return;
        }

        AfuRuntime runtime = new AfuRuntime(this);
        boolean upgradeStatus = runtime.loadUpgrade();
        List<Map<String, String>> statList = runtime.getStatList();

        if (upgradeStatus) {
            AfuLog.debug("AfuBaseApplication load upgrade success");
        } else {
            AfuLog.warn("AfuBaseApplication load upgrade failed");
            // Kept for onCreate, which reports each entry after StatReporterProvider.initReporter
            // has run.
            mStatList = statList;
            onAttachBaseContext(base);
            return;
        }

        mAfuRuntime = runtime;
        // Set before the upgrade application is attached, so any later attach in this class loader
        // takes the early return above.
        sUpgradeCompleted = true;

        Application upgradeApplication = runtime.getUpgradeApplication();
        Resources upgradeResources = runtime.getResources();
        PackageInfo upgradePackageInfo = runtime.getPackageInfo();
        ClassLoader upgradeClassLoader = runtime.getClassLoader();
        ApplicationInfo upgradeApplicationInfo = runtime.getApplicationInfo();

        try {
            // Find the direct subclass of Application and inject the runtime state into its fields by type
            Class afuBaseApplicationClass = upgradeApplication.getClass();
            // Climbs until the superclass is Application; for Upgrade extends AfuBaseApplication
            // extends Application the loop stops at AfuBaseApplication.
            while (afuBaseApplicationClass.getSuperclass() != null && afuBaseApplicationClass.getSuperclass() != android.app.Application.class){
                afuBaseApplicationClass = afuBaseApplicationClass.getSuperclass();
            }

            Field[] fields = afuBaseApplicationClass.getDeclaredFields();
            AfuLog.debug("AfuBaseApplication afuBaseApplicationClass=" + afuBaseApplicationClass + ", fieldCount=" + fields.length);
            // Matching is by exact declared type, so each field of a given type gets the same
            // value; an Application-typed field receives this host.
            for (Field field : fields) {
                Class fieldType = field.getType();
                if (fieldType == Application.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, this);
                } else if (fieldType == Resources.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, upgradeResources);
                } else if (fieldType == PackageInfo.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, upgradePackageInfo);
                } else if (fieldType == ClassLoader.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, upgradeClassLoader);
                } else if (fieldType == ApplicationInfo.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, upgradeApplicationInfo);
                } else if (fieldType == List.class) {
                    field.setAccessible(true);
                    field.set(upgradeApplication, statList);
                } else if (fieldType == boolean.class) {
                    field.setAccessible(true);
                    // The class object is passed as target, which Field.set ignores for static
                    // fields, so any static boolean field becomes true.
                    field.set(afuBaseApplicationClass, true);
                }
            }
        } catch (Throwable t) {
            AfuLog.error(t);
        }

        try {
            // Application.attach sets the base context the way the framework does, which also
            // calls the upgrade's attachBaseContext.
            Method attachBaseContextMethod = Application.class.getDeclaredMethod("attach", Context.class);
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(upgradeApplication, base);
        } catch (Throwable t) {
            AfuLog.error(t);
        }
    }

    /**
     * Called from attachBaseContext only on paths that do not hand control to an upgrade
     * application.
     */
    public void onAttachBaseContext(Context base) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afu_action_preload_complete");
        // Only this app's processes send it; from targetSdk 34 Android asks for the export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            base.registerReceiver(new AfuPreloadCompleteReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            base.registerReceiver(new AfuPreloadCompleteReceiver(), filter);
        }
    }

    /**
     * These origin getters return null unless a host injected values into this instance.
     */
    public ClassLoader getOriginClassLoader(){
        return mOriginClassLoader;
    }

    public Resources getOriginResources(){
        return mOriginResources;
    }

    public PackageInfo getOriginPackageInfo(){
        return mOriginPackageInfo;
    }

    public ApplicationInfo getOriginApplicationInfo(){
        return mOriginApplicationInfo;
    }

    public String getOriginVersionName(){
        return mOriginPackageInfo == null ? null : mOriginPackageInfo.versionName;
    }

    /**
     * Returns -1 when no package info was injected.
     */
    public int getOriginVersionCode(){
        return mOriginPackageInfo == null ? -1 : mOriginPackageInfo.versionCode;
    }

    /**
     * True only when a host injected itself, meaning this instance runs as the loaded upgrade
     * application.
     */
    public boolean isUpgrade(){
        return mOriginApplication != null;
    }

    /**
     * Non-null only in a host whose upgrade loaded, so the lifecycle forwarders below do nothing
     * otherwise.
     */
    public Application getUpgradeApplication() {
        return mAfuRuntime == null ? null : mAfuRuntime.getUpgradeApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AfuLog.debug("onCreate " + this);

        // A host whose upgrade loaded runs neither onApplicationCreate nor the reporter setup
        // itself; the upgrade application's onCreate takes their place.
        if (mAfuRuntime == null) {
            onApplicationCreate();
            StatReporterProvider.initReporter(this);
            if (mStatList != null && mStatList.size() > 0) {
                for (Map<String, String> map : mStatList) {
                    stat(map);
                }
            }
        } else {
            Application upgradeApplication = mAfuRuntime.getUpgradeApplication();
            upgradeApplication.onCreate();
            // Done after onCreate so the upgrade application is fully created before stat
            // reporting is tied to it.
            StatEvents.findReportMethod(upgradeApplication);
        }
    }

    public void onApplicationCreate(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application application = getUpgradeApplication();
        if (null != application){
            application.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Application application = getUpgradeApplication();
        if (null != application){
            application.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Application application = getUpgradeApplication();
        if (null != application){
            application.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Application application = getUpgradeApplication();
        if (null != application){
            application.onTerminate();
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Registers on this instance and, when running as an upgrade, on the host too, so either
        // one's events reach the callback.
        super.registerActivityLifecycleCallbacks(callback);
        if (mOriginApplication != null){
            mOriginApplication.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // Unlike the activity-callback variant, this registers only on the host when one is
        // present, and on this instance otherwise.
        if (mOriginApplication != null){
            mOriginApplication.registerComponentCallbacks(callback);
        } else {
            super.registerComponentCallbacks(callback);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
        if (mOriginApplication != null){
            mOriginApplication.registerOnProvideAssistDataListener(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        if (mOriginApplication != null){
            mOriginApplication.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // Unregisters from both, covering whichever object the register call above used.
        super.unregisterComponentCallbacks(callback);
        if (mOriginApplication != null){
            mOriginApplication.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
        if (mOriginApplication != null){
            mOriginApplication.unregisterOnProvideAssistDataListener(callback);
        }
    }
}
