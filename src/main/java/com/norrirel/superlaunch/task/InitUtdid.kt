/*
 * Fetches the device UTDID and, only when one is returned, logs it and stores it in the app
 * options, where InitXState later reads it.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.app

/**
 * 初始化UTDID
 */
class InitUtdid : TaggedTask(TAG) {
    override fun run() {
        DeviceUtil.getUtdid()?.let { utdid ->
            L.d("SuperLaunch: utdid  = $utdid")
            Diablobase.app.options.utdid = utdid
        }
    }

    companion object {
        const val TAG = "InitUtdid"
    }
}
