/*
 * Adapts a target object into an IMediaPlayerWrapper completion listener. onCompletion forwards by
 * name through BaseInvoker.callNoThrow, passing the player in a one-entry map under the key mp.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class OnCompletionListenerProxy extends BaseInvoker implements IMediaPlayerWrapper.OnCompletionListener {

    public OnCompletionListenerProxy(Object target) {
        super(target);
    }

    @Override
    public void onCompletion(IMediaPlayerWrapper mp) {
        super.callNoThrow("onCompletion", new MapBuilder()
                .put("mp", mp)
                .build());
    }
}
