/*
 * AabFramework reports a finished preload as onPreloadResult(true); every failure comes through
 * onError with a code.
 */
package com.r2.diablo.middleware.core.splitinstall;

public interface SplitPreloadCallback {
    void onPreloadResult(boolean isSuccessPreload);

    void onError(int code, String msg);
}
