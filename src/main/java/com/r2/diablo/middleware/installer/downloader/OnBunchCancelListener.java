/*
 * Three no-argument callbacks: onSuccess, onFailure and onLogCanceled.
 */
package com.r2.diablo.middleware.installer.downloader;

public interface OnBunchCancelListener {
    void onSuccess();

    void onFailure();

    void onLogCanceled();
}
