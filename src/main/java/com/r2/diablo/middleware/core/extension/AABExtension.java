/*
 * Starts a split's AabApplication on demand. It reuses an application AabModules already has;
 * otherwise it loads files/splits/<name>.apk through a DexClassLoader whose parent is the app's
 * class loader. It then instantiates the Application class named in the split info, attaches it to
 * the application context and calls onCreate. Every failure returns null instead of throwing.
 */
package com.r2.diablo.middleware.core.extension;

import android.app.Application;
import android.content.Context;

import com.r2.diablo.middleware.core.AabApplication;
import com.r2.diablo.middleware.core.AabModules;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

/**
 * Creates each installed split's Application from its APK's class loader, once (its onCreate
 * registers it with AabModules).
 */
public final class AABExtension {
    private static final String TAG = "AABExtension";
    private static final AABExtension INSTANCE = new AABExtension();

    /**
     * Concurrent map from split name to application; it is written only through put.
     */
    private final Map<String, AabApplication> applications = new ConcurrentHashMap<>();

    public static AABExtension getInstance() {
        return INSTANCE;
    }

    public void put(String splitName, AabApplication application) {
        applications.put(splitName, application);
    }

    public AabApplication createAndActiveSplitApplication(Context context, String splitName) {
        // An application already registered with AabModules is returned as is, so a repeat call
        // after success does not build a second instance.
        AabApplication application = AabModules.getAabModule(splitName);
        if (application != null) return application;
        SplitInfo info = SplitInfoManagerService.getInstance().getSplitInfo(splitName);
        File apk = new File(context.getFilesDir(), "splits/" + splitName + ".apk");
        // Creation needs all three: a split-info entry, a named Application class and the APK on
        // disk. If any is missing, a warning is logged and null is returned.
        if (info == null || info.getApplicationName() == null || !apk.exists()) {
            SplitLog.w(TAG, "split " + splitName + " is not installed");
            return null;
        }
        try {
            // Optimized dex goes to a per-split folder under the private split_dex directory. The
            // mkdirs result is ignored because a folder that already exists is fine.
            File dexDir = new File(context.getDir("split_dex", Context.MODE_PRIVATE), splitName);
            dexDir.mkdirs();
            ClassLoader loader = new DexClassLoader(apk.getPath(), dexDir.getPath(), null, context.getClassLoader());
            application = (AabApplication) loader.loadClass(info.getApplicationName()).newInstance();
            // Application.attach is not public, so it is called by reflection to give the new
            // instance its base context before onCreate runs.
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(application, context.getApplicationContext());
            application.onCreate();
            return application;
        } catch (Throwable e) {
            SplitLog.e(TAG, "can not create the application of " + splitName, e);
            return null;
        }
    }
}
