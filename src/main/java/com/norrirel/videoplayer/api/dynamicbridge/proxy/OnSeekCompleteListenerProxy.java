/*
 * Adapts a target object into a seek-complete listener. onSeekComplete forwards the player in a
 * one-entry map under the key mp through BaseInvoker.callNoThrow and ignores any result.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnSeekCompleteListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnSeekCompleteListener {


    public OnSeekCompleteListenerProxy(Object target) {
        super(target);
    }

    @Override
    public void onSeekComplete(IMediaPlayerWrapper mp) {
        super.callNoThrow("onSeekComplete", new MapBuilder()
                .put("mp", mp)
                .build());
    }
}
