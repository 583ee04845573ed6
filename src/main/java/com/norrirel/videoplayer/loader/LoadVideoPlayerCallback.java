/*
 * Two callbacks report how loading a plugin player ended: an error code with its message, or the
 * loaded player.
 */
package com.norrirel.videoplayer.loader;

/** Outcome of loading a plugin player; the player is the plugin's object. */
public interface LoadVideoPlayerCallback {

    void onLoadVideoPlayerFail(int errorCode, String errorMsg);

    void onLoadVideoPlayerSuccess(Object player);
}
