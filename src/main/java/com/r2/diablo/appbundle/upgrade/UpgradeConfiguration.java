/*
 * Holds the upgrade module's settings: flags for the alarm checks, the first-forbid check and
 * multi-process support, an acceleration ratio, and two baseline version strings. Instances come
 * only from the nested Builder, whose setters write straight into one private instance. build then
 * fills any baseline left empty from the running application's package info and returns that same
 * instance. UpgradeManager keeps the built object, and callers read it through the getter-style
 * methods.
 */
package com.r2.diablo.appbundle.upgrade;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.PackageUtil;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

@Keep
public class UpgradeConfiguration {
    /**
     * Defaults to 1; the builder stores any int given, with no range check.
     */
    private int accelerationRatio = 1; // 加速比
    private boolean enableAfuFirstForbidCheck = false;
    /**
     * By default the AFU alarm check runs (not disabled) while the bundle alarm check below is
     * disabled.
     */
    private boolean disableAfuAlarmCheck = false; //是否禁用Afu闹钟检测
    private boolean disableBundleAlarmCheck = true; //是否禁用Bundle闹钟检测
    /**
     * Null unless set through the builder or read from package info in build; it can still be
     * empty after build, which is only logged.
     */
    private String afuBaselineVersion;
    private String diabloBaselineVersion;
    private boolean supportMultiProcess = true; //是否支持多进程

    public int accelerationRatio() {
        return accelerationRatio;
    }

    public boolean disableAfuAlarmCheck() {
        return disableAfuAlarmCheck;
    }

    public boolean disableBundleAlarmCheck() {
        return disableBundleAlarmCheck;
    }

    public boolean enableAfuFirstForbidCheck() {
        return enableAfuFirstForbidCheck;
    }

    public String getAfuBaselineVersion() {
        return afuBaselineVersion;
    }

    public String getDiabloBaselineVersion() {
        return diabloBaselineVersion;
    }

    public boolean supportMultiProcess() {
        return supportMultiProcess;
    }

    /**
     * Private so configs are made only through Builder.
     */
    private UpgradeConfiguration() {
    }

    public static class Builder {
        /**
         * The single object every setter mutates; build returns this same object, so setters
         * called after build still change the returned config.
         */
        private final UpgradeConfiguration config;

        public Builder() {
            config = new UpgradeConfiguration();
        }

        public Builder accelerationRatio(int accelerationRatio) {
            config.accelerationRatio = accelerationRatio;
            return this;
        }

        public UpgradeConfiguration build() {
            // Package info is fetched at most once, and only when a baseline is missing;
            // explicitly set baselines are kept. E.g. with only setAfuBaseline called, just
            // diabloBaselineVersion is read from package info.
            if (TextUtils.isEmpty(config.afuBaselineVersion) || TextUtils.isEmpty(config.diabloBaselineVersion)) {
                // This path needs the Application from EnvironmentSettings to be available when
                // build runs.
                PackageInfo packageInfo = PackageUtil.getPackageInfo(EnvironmentSettings.getInstance().getApplication());
                if (TextUtils.isEmpty(config.afuBaselineVersion)) {
                    config.afuBaselineVersion = PackageUtil.getAfuBaselineNoThrow(packageInfo);
                    if (TextUtils.isEmpty(config.afuBaselineVersion)) {
                        // An empty result is only logged; build still returns the config.
                        AfuLogger.d("init config: afuBaselineVersion is null");
                    }
                }
                if (TextUtils.isEmpty(config.diabloBaselineVersion)) {
                    config.diabloBaselineVersion = PackageUtil.getDiabloBaselineNoThrow(packageInfo);
                    if (TextUtils.isEmpty(config.diabloBaselineVersion)) {
                        AfuLogger.d("init config: diabloBaselineVersion is null");
                    }
                }
            }
            return config;
        }

        public Builder disableAfuAlarmCheck(boolean disableAfuAlarmCheck) {
            config.disableAfuAlarmCheck = disableAfuAlarmCheck;
            return this;
        }

        public Builder disableBundleAlarmCheck(boolean disableBundleAlarmCheck) {
            config.disableBundleAlarmCheck = disableBundleAlarmCheck;
            return this;
        }

        public Builder enableAfuFirstForbidCheck(boolean enableAfuFirstForbidCheck) {
            config.enableAfuFirstForbidCheck = enableAfuFirstForbidCheck;
            return this;
        }

        public Builder setAfuBaseline(@NonNull String afuBaseline) {
            config.afuBaselineVersion = afuBaseline;
            return this;
        }

        public Builder setDiabloBaseline(@NonNull String diabloBaseline) {
            config.diabloBaselineVersion = diabloBaseline;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }
    }
}
