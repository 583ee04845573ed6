/*
 * Adapts a target object into a prepared listener. onPrepared forwards the player under the key mp
 * through BaseInvoker.callNoThrow and ignores any result.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnPreparedListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnPreparedListener {

    public OnPreparedListenerProxy(Object target) {
        super(target);
    }

    @Override
    public void onPrepared(IMediaPlayerWrapper mp) {
        super.callNoThrow("onPrepared", new MapBuilder()
                .put("mp", mp)
                .build());
    }
}
