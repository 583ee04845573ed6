// Stand-in for the taobao player plugin's engine wrapper (outside code, shipped in the plugin file
// videoplayer_impl_taobao.so): the plugin's engine here is Android's MediaPlayer.
package com.norrirel.videoplayer.wrapper.taobao;

import android.content.Context;

import com.r2.diablo.arch.component.uniformplayer.wrapper.SystemMediaPlayerWrapper;

public class TaobaoMediaPlayerWrapper extends SystemMediaPlayerWrapper {

    public TaobaoMediaPlayerWrapper(Context context) {
        super(context);
    }

    @Override
    public String getPlayerCoreType() {
        return "TAO_BAO";
    }
}
