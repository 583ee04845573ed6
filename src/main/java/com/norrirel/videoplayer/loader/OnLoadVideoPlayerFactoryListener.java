/*
 * Reports a factory loader's progress in two phases, loading the installed plugin and checking for
 * an update; each phase reports start, success or a coded failure.
 */
package com.norrirel.videoplayer.loader;

/** Watches a factory loader: loading the installed plugin and checking for a newer one. */
public interface OnLoadVideoPlayerFactoryListener {

    void onCheckVideoPlayerFactoryUpdateFail(int errorCode, String errorMsg);

    void onCheckVideoPlayerFactoryUpdateStart();

    void onCheckVideoPlayerFactoryUpdateSuccess();

    void onLoadVideoPlayerFactoryFail(int errorCode, String errorMsg);

    void onLoadVideoPlayerFactoryStart();

    void onLoadVideoPlayerFactorySuccess(boolean remote);
}
