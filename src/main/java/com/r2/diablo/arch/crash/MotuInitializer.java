/*
 * Registers the application with UT analytics and then enables crash reporting through
 * InitMotuCrashDelegate, using the app key, the channel id and the device UUID, which is passed as
 * the utdid. UT's own crash handler is switched off.
 */
package com.r2.diablo.arch.crash;

import android.app.Application;

import com.alibaba.analytics.utils.DeviceUtil;
import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.util.ChannelUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

/**
 * 注册UT
 *
 * @see com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication
 */
public class MotuInitializer {

    /**
     * Computed once when the class loads: version "1.2.0" with build "123" gives "1.2.0_123" in
     * release and "1.2.0" in debug.
     */
    private static String VERSION_BUILD = GlobalConfig.VERSION_NAME + (GlobalConfig.DEBUG ? "" : ("_" + GlobalConfig.BUILD));

    public static void initMotuCrash(Application application){
        initUTAnalytics(application);

        InitMotuCrashDelegate.init(application, GlobalConfig.APP_KEY, VERSION_BUILD, ChannelUtil.getChannelId(), DeviceUtil.getUUID());
    }

    /**
     * Only the crash reporter gets the caller's build string; UT still reports VERSION_BUILD.
     */
    public static void initMotuCrash(Application application,String build) {
        initUTAnalytics(application);

        InitMotuCrashDelegate.init(application, GlobalConfig.APP_KEY, build, ChannelUtil.getChannelId(), DeviceUtil.getUUID());
    }

    private static void initUTAnalytics(Application application) {

        UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return VERSION_BUILD;
            }

            @Override
            public String getUTChannel() {
                return ChannelUtil.getChannelId();
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                // Each call creates a new authentication object for the app key.
                return new UTSecuritySDKRequestAuthentication(GlobalConfig.APP_KEY);
            }

            @Override
            public boolean isUTLogEnable() {
                return GlobalConfig.DEBUG;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                // No UT crash listener is given, since isUTCrashHandlerDisable returns true.
                return null;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                // 禁用UT自带的崩溃处理
                return true;
            }
        });

    }
}
