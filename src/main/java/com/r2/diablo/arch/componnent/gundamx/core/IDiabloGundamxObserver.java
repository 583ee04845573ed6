/*
 * Page-load outcome, foreground and background switches and the six lifecycle steps each arrive as
 * separate calls; getTagId names the instance and release ends it.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

/** A per-page plug-in that BasePresenter feeds with page and lifecycle events. */
public interface IDiabloGundamxObserver {
    String getTagId();

    void notifyPageLoadComplete();

    void notifyPageLoadFailed(String url, String msg);

    void onBackground();

    void onForeground();

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStopped();

    void onDestroy();

    void release();
}
