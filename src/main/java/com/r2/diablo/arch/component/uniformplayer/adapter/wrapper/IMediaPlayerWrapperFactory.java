/*
 * Contract every player-type factory implements: given a Context, it builds that type's
 * IMediaPlayerWrapper.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.wrapper;

import android.content.Context;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

/** Makes the engine of one player type; null when it can't. */
public interface IMediaPlayerWrapperFactory {

    IMediaPlayerWrapper createMediaPlayerWrapper(Context context);
}
