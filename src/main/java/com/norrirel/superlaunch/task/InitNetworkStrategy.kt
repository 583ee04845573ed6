/*
 * Calls initialize with the application on the object returned by i.a().
 */
package com.norrirel.superlaunch.task

import anet.channel.strategy.i
import com.r2.diablo.base.DiablobaseApp

internal class InitNetworkStrategy : TaggedTask(TAG) {
    companion object {
        const val TAG = "InitNetworkStrategy"
    }

    override fun run() {
        i.a().initialize(DiablobaseApp.getInstance().application)
    }
}
