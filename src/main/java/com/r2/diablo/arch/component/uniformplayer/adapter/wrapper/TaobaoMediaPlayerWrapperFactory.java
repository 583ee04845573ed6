/*
 * Hands AbsMediaPlayerWrapperFactory the taobao wrapper's class name as a plain string rather than
 * a class reference.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.wrapper;

/** The TAO_BAO type: the wrapper of the taobao player plugin (videoplayer_impl_taobao). */
public class TaobaoMediaPlayerWrapperFactory extends AbsMediaPlayerWrapperFactory {

    @Override
    public String getWrapperClassName() {
        return "com.norrirel.videoplayer.wrapper.taobao.TaobaoMediaPlayerWrapper";
    }
}
