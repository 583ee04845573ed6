/*
 * Callbacks fed by SuperLaunchMonitor: the per-stage JSON, and the boot duration, which may be
 * null.
 */
package com.norrirel.superlaunch.stat

import com.alibaba.fastjson.JSONObject

/**
 * 数据监控接口
 */
interface SuperLaunchMonitorAdapter {

    fun onStageFinish(json: JSONObject?)


    fun onBootFinished(duration: Long?)
}
