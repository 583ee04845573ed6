/*
 * Holds upgrade settings parsed from the appbundle_upgrade_config entry of remote config.
 * getConfig asks the remote config for an instance of this class. parse then overwrites only the
 * fields whose keys are present, so the rest keep their defaults. UpgradeAlarmController reads the
 * acceleration ratio from here to set its alarm interval.
 */
package com.r2.diablo.appbundle.upgrade.config;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.base.config.DiablobaseRemoteConfig;
import com.r2.diablo.base.config.IConfigParser;

/**
 * 远程配置，配置项说明
 * {
 * "appbundle_upgrade_config": {
 * "auto_check_hour": 2,
 * "auto_download_non_wifi": true
 * }
 * }
 */
public class UpgradeConfig implements IConfigParser<UpgradeConfig> {
    private static final String AUTO_CHECK_UPGRADE_HOUR = "auto_check_hour";
    private static final String AUTO_DOWNLOAD_NON_WIFI = "auto_download_non_wifi";
    private static final String ACCELERATION_RATIO = "acceleration_ratio";
    private static final String UPGRADE_CONFIG = "appbundle_upgrade_config";

    private static final int DEFAULT_AUTO_CHECKOUT_HOUR = 2;

    /**
     * 自动检查升级的时间，精确到小时
     */
    private int autoCheckHour = DEFAULT_AUTO_CHECKOUT_HOUR;

    /**
     * 是否自动任意环境下载。
     */
    private boolean autoDownloadNonWifi = true;

    /**
     * Starts from the value given by UpgradeManager's own config and is replaced only when the
     * remote JSON has acceleration_ratio.
     */
    private int accelerationRatio;

    public static UpgradeConfig getConfig() {
        return DiablobaseRemoteConfig.getInstance().getValue(
                UPGRADE_CONFIG,
                UpgradeConfig.class);
    }

    public int getAccelerationRatio() {
        return accelerationRatio;
    }

    public int getAutoCheckHour() {
        return autoCheckHour;
    }

    public boolean isAutoDownloadNonWifi() {
        return autoDownloadNonWifi;
    }

    public UpgradeConfig() {
        accelerationRatio = UpgradeManager.getInstance().getConfig().accelerationRatio();
    }

    @Override
    public UpgradeConfig parse(JSONObject jsonObject) {
        // A null object keeps all defaults and returns this instance unchanged.
        if (jsonObject != null) {
            if (jsonObject.containsKey(AUTO_CHECK_UPGRADE_HOUR)) {
                autoCheckHour = jsonObject.getIntValue(AUTO_CHECK_UPGRADE_HOUR);
            }
            // This check runs even when the key is absent; zero or a negative hour such as -3
            // falls back to 2.
            if (autoCheckHour <= 0) {
                autoCheckHour = DEFAULT_AUTO_CHECKOUT_HOUR;
            }

            if (jsonObject.containsKey(AUTO_DOWNLOAD_NON_WIFI)) {
                autoDownloadNonWifi = jsonObject.getBooleanValue(AUTO_DOWNLOAD_NON_WIFI);
            }

            if (jsonObject.containsKey(ACCELERATION_RATIO)) {
                accelerationRatio = jsonObject.getIntValue(ACCELERATION_RATIO);
            }
        }
        return this;
    }
}
