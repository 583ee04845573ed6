/*
 * Adapts a target object into a buffering-update listener. onBufferingUpdate forwards the player
 * and the percent, boxed as an Integer, to the target through BaseInvoker.callNoThrow under the
 * keys mp and percent.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnBufferingUpdateListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnBufferingUpdateListener {

    public OnBufferingUpdateListenerProxy(Object target) {
        super(target);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayerWrapper mp, int percent) {
        super.callNoThrow("onBufferingUpdate", new MapBuilder()
                .put("mp", mp)
                .put("percent", percent)
                .build());
    }
}
