/*
 * Receives page-load events keyed by url; a failure also carries an error code and a message.
 */
package com.r2.diablo.framework.windvane.view;

/**
 * Told by WVDiabloUCWebViewClient when a page starts, finishes or fails.
 */
public interface WVDiabloWebViewClientCallback {
    void onWebViewClientPageStart(String url);

    void onWebViewClientPageFinished(String url);

    void onWebViewClientPageFailed(String url, int code, String message);
}
