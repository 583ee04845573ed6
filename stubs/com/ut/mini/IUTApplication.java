// Stand-in for the UT analytics SDK's com.ut.mini.IUTApplication (outside SDK, not served): what
// the app tells UT about itself when it sets UT up.
package com.ut.mini;

public interface IUTApplication {
    String getUTAppVersion();

    String getUTChannel();

    boolean isUTLogEnable();

    default com.ut.mini.core.sign.IUTRequestAuthentication getUTRequestAuthInstance() {
        return null;
    }

    default com.ut.mini.crashhandler.IUTCrashCaughtListner getUTCrashCraughtListener() {
        return null;
    }

    default boolean isAliyunOsSystem() {
        return false;
    }

    default boolean isUTCrashHandlerDisable() {
        return false;
    }
}
