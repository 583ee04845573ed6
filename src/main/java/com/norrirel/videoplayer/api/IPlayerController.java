/*
 * Lets a controller attach to one IMediaPlayer, hand it back, and detach from it.
 */
package com.norrirel.videoplayer.api;

/** Something that drives a player bound to it. */
public interface IPlayerController {

    void bindPlayer(IMediaPlayer mediaPlayer);

    IMediaPlayer getMediaPlayer();

    void unbindPlayer();
}
