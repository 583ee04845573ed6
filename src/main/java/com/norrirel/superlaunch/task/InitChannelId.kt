/*
 * Copies ChannelUtil's channel id into the app options and leaves them unchanged when it is null;
 * InitNetwork sends this option as ttid, so the order of the two tasks matters.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.util.ChannelUtil
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.app

class InitChannelId : TaggedTask(TAG) {

    override fun run() {
        val channelId = ChannelUtil.getChannelId()
        if (channelId != null) {
            L.d("channel id = " + channelId)
            Diablobase.app.options.channelId = channelId
        }
    }

    companion object {
        const val TAG = "InitChannelId"
    }
}
