/*
 * Process-wide singleton holding the active UpgradeConfiguration and a cached tag for the current
 * process, which isAfuPreloadProcess checks.
 */
package com.r2.diablo.appbundle.upgrade;

import android.text.TextUtils;

import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.r2.diablo.base.util.ProcessUtils;

public class UpgradeManager {
    private UpgradeConfiguration mConfig;
    private String mProcessTag;

    /**
     * 单例获取
     */
    public static UpgradeManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    public UpgradeConfiguration getConfig() {
        if (mConfig == null) {
            // Fallback when init never ran: builds a default config, which reads the baselines
            // from package info.
            mConfig = new UpgradeConfiguration.Builder().build();
        }
        return mConfig;
    }

    public String getProcessTag() {
        if (TextUtils.isEmpty(mProcessTag)) {
            // package.name:afu_preload => :afu_preload
            String processName = ProcessUtils.getMyProcessName();
            // Strips the package part: "com.app:afu_preload" gives ":afu_preload", while "com.app"
            // gives "" and so becomes "main".
            mProcessTag = processName.replace(processName.split(":")[0], "");
            if (TextUtils.isEmpty(mProcessTag)) {
                mProcessTag = "main";
            }
        }
        return mProcessTag;
    }

    public String getTag() {
        return String.format("SplitUpgrade(%s)#", Thread.currentThread().getName());
    }

    public boolean isAfuPreloadProcess() {
        return getProcessTag().contains("afu_preload");
    }

    public void setConfig(UpgradeConfiguration config) {
        mConfig = config;
        // Also stores enableAfuFirstForbidCheck in local storage under "afu_upgrade_first_check".
        DiablobaseLocalStorage.getInstance().put("afu_upgrade_first_check", Boolean.valueOf(config.enableAfuFirstForbidCheck()));
    }

    public static class SingleHolder {
        private static final UpgradeManager INSTANCE = new UpgradeManager();

        private SingleHolder() {

        }
    }
}
