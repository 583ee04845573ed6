/*
 * Wraps the APM adapter and the SendService reporting client in a component that DiablobaseApp
 * hands out through getInstance. configOrangeApm clears the adapter's collection flag, starts the
 * launcher part and initializes SendService's Orange side. initialize reads the app options and
 * passes them to SendService. It then sets the page-visibility constants, starts
 * SimpleApmInitiator with a config map and applies the settings' white and black page lists.
 * initialize reports its start and end times to DiablobaseMonitor as success or failure, and it
 * catches every Exception, so a failed setup never propagates to the caller.
 */
package com.r2.diablo.base.perf;

import android.app.Application;

import androidx.annotation.NonNull;

import com.alibaba.motu.tbrest.SendService;
import com.r2.diablo.arch.library.base.ipc.ProcessManager;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.config.DiablobaseRemoteConfig;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.taobao.monitor.adapter.SimpleApmInitiator;
import com.taobao.monitor.adapter.TBAPMAdapterLauncherPart2;
import com.taobao.monitor.adapter.common.TBAPMConstants;
import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.impl.processor.launcher.PageList;
import com.taobao.monitor.logger.Logger;

import java.util.HashMap;
import java.util.Objects;

/**
 * DiablobasePerformance is a proxy for the Oranage Apm SDK.
 * Performance monitor. APM means Application Performance Management/Monitoring.
 */
public class DiablobasePerformance {

    @NonNull
    public static DiablobasePerformance getInstance() {
        // Looks up the component that DiablobasePerfRegister registered. If that registration is
        // missing, requireNonNull throws a NullPointerException with the message below instead of
        // returning null.
        DiablobasePerformance instance = DiablobaseApp.getInstance().get(DiablobasePerformance.class);
        Objects.requireNonNull(
                instance,
                "DiablobasePerformance component is not present.");
        return instance;
    }

    /**
     * 关闭自动采集，并初始化 SendService。
     */
    public void configOrangeApm(Application application) {
        // Set before init below, so the flag is already off when the launcher part starts.
        TBAPMConstants.open = false;
        TBAPMAdapterLauncherPart2 tbapmAdapterLauncherPart2 = new TBAPMAdapterLauncherPart2();
        tbapmAdapterLauncherPart2.init(application, null);

        // Takes the Application from DiablobaseApp, not from the application parameter.
        SendService.getInstance().initOrange(DiablobaseApp.getInstance().getApplication());
    }

    public void initialize(PerformanceSettings settings) {

        // Captured before any work, so both the success report and the failure report cover the
        // whole init duration in milliseconds.
        long startTime = System.currentTimeMillis();

        try {

            Logger.setDebug(DiablobaseApp.getInstance().getOptions().isDebug());
            // The option values read here are each used for SendService, the APM config map, or
            // both. The channel id serves as the TTID.
            String onlineAppKey = DiablobaseApp.getInstance().getOptions().getAppKey();
            String appVersion = DiablobaseApp.getInstance().getOptions().getAppBuild();
            String TTID = DiablobaseApp.getInstance().getOptions().getChannelId();
            String deviceId = DiablobaseApp.getInstance().getOptions().getUtdid();
            String userId = DiablobaseApp.getInstance().getOptions().getUuid();
            String appBuildId = DiablobaseApp.getInstance().getOptions().getBuildId();
            // RTC 初始化操作
            SendService.getInstance().init(
                    DiablobaseApp.getInstance().getApplicationContext(),
                    onlineAppKey + "@android",
                    onlineAppKey,
                    appVersion,
                    TTID,
                    userId);

            // Set unconditionally, so SHADOW becomes the default visibility algorithm even when
            // setupDefaultDynamicConstants is false.
            TBAPMConstants.defaultPageVisibleAlgorithm = PageVisibleAlgorithm.SHADOW;

            // These static switches are written only when the flag is true. When it is false,
            // whatever values DynamicConstants already holds are kept. A null settings argument
            // throws here and ends in the catch block.
            if (settings.setupDefaultDynamicConstants) {
                DynamicConstants.needFragment = true;
                DynamicConstants.needFragmentPop = true;
                DynamicConstants.needWeex = false;
                DynamicConstants.needSpecificViewAreaAlgorithm = true;
                DynamicConstants.needShadowAlgorithm = true;
            }

            // appVersion holds the getAppBuild option and appBuild holds getBuildId, not the same
            // value. process is the name of the current process from ProcessManager.
            HashMap<String, Object> config = new HashMap<>();
            config.put("deviceId", deviceId);
            config.put("onlineAppKey", onlineAppKey);
            config.put("appVersion", appVersion);
            config.put("appBuild", appBuildId);
            config.put("process", ProcessManager.getInstance().getCurrentProcessName());
            config.put("channel", TTID);

            new SimpleApmInitiator().init(DiablobaseApp.getInstance().getApplication(), config);

            // The page lists are applied only after the initiator has run. A null list throws here
            // and is reported as a failed PerfInit with code -1.
            for (String whitePage : settings.whitePages) {
                PageList.addWhitePage(whitePage);
            }
            for (String blackPage : settings.blackPages) {
                PageList.addBlackPage(blackPage);
            }

            DiablobaseRemoteConfig.getInstance();
            // The performance monitor may be absent, so it is null-checked before a successful
            // PerfInit is reported with its start and end times.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("PerfInit", true, startTime, System.currentTimeMillis());
            }
        } catch (Exception exception) {
            // Any Exception from the steps above is reported as a failed PerfInit. The method
            // still returns normally, so a caller cannot tell success from failure by its return.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("PerfInit", false, startTime, System.currentTimeMillis());
            }
            // The error monitor receives the same component name with code -1 and the exception's
            // localized message, which may be null.
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError("PerfInit", "-1",
                        exception.getLocalizedMessage());
            }
        }
    }
}
