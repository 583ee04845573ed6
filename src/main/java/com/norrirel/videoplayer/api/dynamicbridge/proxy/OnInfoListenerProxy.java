/*
 * Adapts a target object into an info listener. onInfo sends the player, what and extra under keys
 * of the same names and unboxes the reply as a boolean, so the target must answer with a Boolean
 * or the cast throws.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnInfoListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnInfoListener {

    public OnInfoListenerProxy(Object target) {
        super(target);
    }

    @Override
    public boolean onInfo(IMediaPlayerWrapper mp, int what, int extra) {
        return (boolean) super.callNoThrow("onInfo", new MapBuilder()
                .put("mp", mp)
                .put("what", what)
                .put("extra", extra)
                .build());
    }
}
