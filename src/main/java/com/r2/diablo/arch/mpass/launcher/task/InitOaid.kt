/*
 * Starts OAID loading through OaidAdapter; run() only registers the callback, which reads the
 * value with getOaid() and logs it at debug level.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.mpass.common.OaidAdapter

/**
 * 加载 OAID，加载完成后打印日志
 */
class InitOaid : TaggedTask("InitOaid") {

    companion object {
        const val TAG = "InitOaid"
    }

    override fun run() {
        OaidAdapter.loadOaid(object : OaidAdapter.LoadOAidCallback {
            override fun callback() {
                L.d("InitOaid: ${OaidAdapter.getOaid()}")
            }
        })
    }
}
