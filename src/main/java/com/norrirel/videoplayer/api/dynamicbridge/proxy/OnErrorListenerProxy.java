/*
 * Adapts a target object into an error listener. onError sends the player, what and extra under
 * keys of the same names and casts the target's reply to boolean, so a null or non-Boolean reply
 * throws instead of returning false.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnErrorListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnErrorListener {

    public OnErrorListenerProxy(Object target) {
        super(target);
    }

    @Override
    public boolean onError(IMediaPlayerWrapper mp, int what, int extra) {
        return (boolean) super.callNoThrow("onError", new MapBuilder()
                .put("mp", mp)
                .put("what", what)
                .put("extra", extra)
                .build());
    }
}
