/*
 * Supplies launch tasks as a map from string key to task instance, and the stage graph refers to
 * tasks by those same keys. Subclasses complete the TaskProvider contract and share the map that
 * initDefaultTask fills.
 */
package com.norrirel.superlaunch.provider

import com.norrirel.superlaunch.core.task.Task
import com.norrirel.superlaunch.core.task.TaskProvider
import com.norrirel.superlaunch.task.InitAPM
import com.norrirel.superlaunch.task.InitChannelId
import com.norrirel.superlaunch.task.InitCookieManager
import com.norrirel.superlaunch.task.InitDiablobaseMonitor
import com.norrirel.superlaunch.task.InitMotuCrash
import com.norrirel.superlaunch.task.InitNetwork
import com.norrirel.superlaunch.task.InitNetworkStrategy
import com.norrirel.superlaunch.task.InitOrangeConfig
import com.norrirel.superlaunch.task.InitPhenix
import com.norrirel.superlaunch.task.InitRP
import com.norrirel.superlaunch.task.InitSecurityGuard
import com.norrirel.superlaunch.task.InitSuperLaunchMonitor
import com.norrirel.superlaunch.task.InitUtAPlus
import com.norrirel.superlaunch.task.InitUtdid
import com.norrirel.superlaunch.task.InitWindVane
import com.norrirel.superlaunch.task.InitXState

import java.util.HashMap

abstract class LauncherProvider : TaskProvider<String, Void> {

    /**
     * Public and mutable, so callers or subclasses can add or replace entries. It stays empty
     * until initDefaultTask runs, and the capacity of 100 leaves room beyond the 16 defaults.
     */
    val tasks: HashMap<String, Task<String, Void>> = HashMap(100)

    /**
     * Each call puts a fresh instance under each of 16 keys, replacing any earlier entry with the
     * same key. Keys need not match class names; for example, InitApm maps to InitAPM.
     */
    fun initDefaultTask() {
        tasks["InitApm"] = InitAPM()
        tasks["InitChannelId"] = InitChannelId()
        tasks["InitCookieManager"] = InitCookieManager()
        tasks["InitMotuCrash"] = InitMotuCrash()
        tasks["InitNetwork"] = InitNetwork()
        tasks["InitNetworkStrategy"] = InitNetworkStrategy()
        tasks["InitOrangeConfig"] = InitOrangeConfig()
        tasks["InitPhenix"] = InitPhenix()
        tasks["InitRP"] = InitRP()
        tasks["InitSecurityGuard"] = InitSecurityGuard()
        tasks["InitUtAPlus"] = InitUtAPlus()
        tasks["InitUtdid"] = InitUtdid()
        tasks["InitXState"] = InitXState()
        tasks["InitWindVane"] = InitWindVane()
        tasks["InitSuperLaunchMonitor"] = InitSuperLaunchMonitor()
        tasks["InitDiablobaseMonitor"] = InitDiablobaseMonitor()
    }

}
