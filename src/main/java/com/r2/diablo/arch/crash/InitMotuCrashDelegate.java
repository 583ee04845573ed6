/*
 * Configures and enables the crash reporter with system, radio and event log dumps and with
 * main-thread ANR capture that dumps all threads. It then installs CrashCaughtListener and
 * registers lifecycle callbacks. The longer overload runs the short one first, then adds version
 * code, build id and UUID as native header values and sets the caller's caught and send listeners.
 */
package com.r2.diablo.arch.crash;

import android.app.Application;
import android.content.Context;

import com.alibaba.motu.crashreporter.ICrashReportSendListener;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.r2.diablo.arch.library.base.GlobalConfig;

public class InitMotuCrashDelegate {

    public static void init(Context context, String appId, String appVersion, String channel, String
            utdid) {
        ReporterConfigure reporterConfigure = new ReporterConfigure();
        // Debug mode follows GlobalConfig.DEBUG, so it changes with the build type.
        reporterConfigure.setEnableDebug(GlobalConfig.DEBUG);
        reporterConfigure.setEnableDumpSysLog(true);
        reporterConfigure.setEnableDumpRadioLog(true);
        reporterConfigure.setEnableDumpEventsLog(true);


        reporterConfigure.setEnableCatchANRException(true);
        reporterConfigure.setEnableANRMainThreadOnly(true);
        reporterConfigure.setEnableDumpAllThread(true);

        reporterConfigure.enableDeduplication = false;


        reporterConfigure.isCloseMainLooperSampling = true;

        // The reporter gets the application context, and its first id is appId with "@android"
        // appended.
        MotuCrashReporter.getInstance().enable(context.getApplicationContext(),
                appId + "@android",
                appId,
                appVersion,
                channel,
                utdid,
                reporterConfigure);

        // The longer init calls setCrashCaughtListener again afterwards with the caller's
        // listener.
        MotuCrashReporter.getInstance().setCrashCaughtListener(new CrashCaughtListener());

        MotuCrashReporter.getInstance().registerLifeCallbacks(context);
    }


    /**
     * DiablobaseCrashlytics' form: the crash reporter as above, with the version code, build id
     * and uuid as custom keys and the caller's listeners beside the app's own.
     */
    public static void init(Application application, String appKey, String appVersion, String versionCode,
                            String buildId, String channelId, String uuid, String utdid,
                            IUTCrashCaughtListener crashCaughtListener, ICrashReportSendListener sendListener,
                            boolean debug) {
        // appKey is passed as the app id and channelId as the channel; the debug argument is not
        // used here.
        init(application, appKey, appVersion, channelId, utdid);
        setCustomKey("VERSION_CODE", versionCode);
        setCustomKey("BUILD_ID", buildId);
        setCustomKey("UUID", uuid);
        MotuCrashReporter.getInstance().setCrashCaughtListener(crashCaughtListener);
        MotuCrashReporter.getInstance().setCrashReportSendListener(sendListener);
    }

    /**
     * Values go to the reporter as native header entries.
     */
    public static void setCustomKey(String key, String value) {
        MotuCrashReporter.getInstance().addNativeHeaderInfo(key, value);
    }

    public static void updateUserNick(String userWWId) {
        MotuCrashReporter.getInstance().setUserNick(userWWId);
    }
}
