/*
 * Calls a_2.j with the application context and a map holding a single deviceId entry. That entry
 * is whatever utdid the app options hold when this runs.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.app

import mtopsdk.xstate.a_2

/**
 * 初始化XState
 */
class InitXState : TaggedTask(TAG) {

    override fun run() {
        a_2.j(EnvironmentSettings.getInstance().application, HashMap<String, Any>().apply {
            put("deviceId", Diablobase.app.options.utdid)
        })
    }

    companion object {
        const val TAG = "InitXState"
    }
}
