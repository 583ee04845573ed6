/*
 * Adds extra data to a crash report when the reporter catches a crash: the version name and code,
 * the build id, the device UUID and the UTDID. The map keys end in a colon.
 */
package com.r2.diablo.arch.crash;

import com.alibaba.analytics.utils.DeviceUtil;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

import java.util.HashMap;
import java.util.Map;

public class CrashCaughtListener implements IUTCrashCaughtListener {
    public CrashCaughtListener() {
    }

    @Override
    public Map<String, Object> onCrashCaught(Thread t, Throwable e) {
        EnvironmentSettings.getInstance().getApplication();
        Map<String, Object> viewData = new HashMap<>();
        // If a value fails, the entries added before it are kept, the error is logged, and the map
        // is returned either way.
        try {

            viewData.put("VERSION_NAME:", GlobalConfig.VERSION_NAME);
            viewData.put("VERSION_CODE:", GlobalConfig.VERSION_CODE);
            viewData.put("BUILD_ID:", GlobalConfig.BUILD);
            viewData.put("UUID:", DeviceUtil.getUUID());
            viewData.put("UTDID:", com.r2.diablo.arch.library.base.util.DeviceUtil.getUtdid());

        } catch (Exception exc) {
            L.e(exc);
        }

        return viewData;
    }
}
