/*
 * Builds the SYSTEM engine directly by constructing a SystemMediaPlayerWrapper, so each call hands
 * out a new, separate wrapper.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.wrapper;

import android.content.Context;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.r2.diablo.arch.component.uniformplayer.wrapper.SystemMediaPlayerWrapper;

/** The SYSTEM type: Android's MediaPlayer, always in the app. */
public class SystemMediaPlayerWrapperFactory implements IMediaPlayerWrapperFactory {

    @Override
    public IMediaPlayerWrapper createMediaPlayerWrapper(Context context) {
        // Never returns null; a failure during construction surfaces as an exception.
        return new SystemMediaPlayerWrapper(context);
    }
}
