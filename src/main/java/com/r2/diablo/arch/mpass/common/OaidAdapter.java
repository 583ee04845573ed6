/*
 * Provides the device OAID and keeps it both in a static field and in the app's key-value storage
 * under one key. getOaid only reads the cache, getOaidSync falls back to a blocking lookup, and
 * loadOaid runs that lookup on TaskExecutor before calling back. The lookup is attempted only on
 * API level 28 and above, and only when a device ID supplier is available.
 */
package com.r2.diablo.arch.mpass.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.openid.IDeviceIdSupplier;
import com.alibaba.openid.OpenDeviceId;
import com.alibaba.openid.device.DeviceIdSupplier;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;

public class OaidAdapter {

    private static final String KEY_OAID = "device_oaid";
    private static String sOaid = "";

    private static IDeviceIdSupplier sDeviceIdSupplier;
    private static boolean sHadCheck = false;

    public static String getOaid() {
        if (TextUtils.isEmpty(sOaid)) {
            // The result may still be null or empty when nothing has been stored yet.
            sOaid = EnvironmentSettings.getInstance().getKeyValueStorage().get(KEY_OAID, null);
        }
        return sOaid;
    }

    public static String getOaidSync() {
        getOaid();
        if (TextUtils.isEmpty(sOaid)) {
            loadOaidSync();
        }
        return sOaid;
    }

    private static boolean isSupportOaid(Context context) {
        // 低于9.0系统直接退出
        if (Build.VERSION.SDK_INT <= 27) {
            return false;
        }
        // The supplier lookup runs once per process. A null result is cached too, so later calls
        // keep returning false.
        if (!sHadCheck) {
            sDeviceIdSupplier = DeviceIdSupplier.getDeviceIdSupplier(context);
            sHadCheck = true;
        }
        return sDeviceIdSupplier != null;
    }

    public interface LoadOAidCallback {
        void callback();
    }

    public static void loadOaid(LoadOAidCallback callback) {
        if (TextUtils.isEmpty(sOaid)) {
            // The callback runs on the executor thread after the load attempt, even if no OAID was
            // obtained. When an OAID is already cached, it runs at once on the caller's thread.
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    loadOaidSync();
                    if (callback != null) {
                        callback.callback();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.callback();
            }
        }
    }

    private static void loadOaidSync() {
        if (TextUtils.isEmpty(sOaid) && isSupportOaid(EnvironmentSettings.getInstance().getApplication())) {
            synchronized (OaidAdapter.class) {
                // Checked again inside the lock so concurrent callers do not repeat the lookup.
                // Only a non-empty result is persisted.
                if (TextUtils.isEmpty(sOaid)) {
                    long time = SystemClock.uptimeMillis();
                    sOaid =   OpenDeviceId.getOAID(EnvironmentSettings.getInstance().getApplication());
                    L.d("OaidAdapter ==> loadOaidSync: oaid = " + sOaid + ", time = " + (SystemClock.uptimeMillis() - time));
                    if (!TextUtils.isEmpty(sOaid)) {
                        EnvironmentSettings.getInstance().getKeyValueStorage().put(KEY_OAID, sOaid);
                    }
                }
            }
        }
    }
}
