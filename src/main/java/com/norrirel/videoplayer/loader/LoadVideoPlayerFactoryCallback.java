/*
 * Two callbacks report whether the plugin's player factory loaded, giving an error code and
 * message on failure.
 */
package com.norrirel.videoplayer.loader;

/** Outcome of loading the plugin's player factory, called on the main thread. */
public interface LoadVideoPlayerFactoryCallback {

    void onLoadVideoPlayerFactorySuccess();

    void onLoadVideoPlayerFactoryFail(int errorCode, String errorMsg);
}
