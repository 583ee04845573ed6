/*
 * Adapts a target object into a video-size listener. onVideoSizeChanged forwards the player,
 * width, height, sar_num and sar_den as boxed Integers through BaseInvoker.callNoThrow, keyed by
 * the parameter names, and ignores any result.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnVideoSizeChangedListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnVideoSizeChangedListener {

    public OnVideoSizeChangedListenerProxy(Object target) {
        super(target);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayerWrapper mp, int width, int height, int sar_num, int sar_den) {
        super.callNoThrow("onVideoSizeChanged", new MapBuilder()
                .put("mp", mp)
                .put("width", width)
                .put("height", height)
                .put("sar_num", sar_num)
                .put("sar_den", sar_den)
                .build());
    }
}
