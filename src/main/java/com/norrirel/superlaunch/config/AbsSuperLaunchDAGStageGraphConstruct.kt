/*
 * Maps each named launch stage to the tasks it adds to a task chain. Tasks are named by string
 * keys, and some are linked in pairs. Subclasses inherit this mapping as their graph construction.
 */
package com.norrirel.superlaunch.config

import com.norrirel.superlaunch.core.DAGStageGraphConstruct
import com.norrirel.superlaunch.core.DAGTaskChain

abstract class AbsSuperLaunchDAGStageGraphConstruct : DAGStageGraphConstruct<String> {

    override fun construct(stageName: String?, taskChain: DAGTaskChain<String>?) {
        // A null taskChain turns every call into a no-op, and a stage name that matches no branch
        // adds nothing. Every task name used here is a key that LauncherProvider.initDefaultTask
        // fills.
        when (stageName) {
            "stage_main_app_on_create" -> {
                taskChain?.createInitialTask("InitNetwork")
                taskChain?.createInitialTask("InitPhenix")
                taskChain?.createInitialTask("InitMotuCrash")
                taskChain?.createInitialTask("InitOrangeConfig")
                taskChain?.createInitialTask("InitDiablobaseMonitor")
                taskChain?.createInitialTask("InitSuperLaunchMonitor")
            }
            "stage_main_app_launch" -> {
                taskChain?.createInitialTask("InitUtdid")
                taskChain?.createInitialTask("InitChannelId")
                taskChain?.createInitialTask("InitSecurityGuard")
                taskChain?.createInitialTask("InitNetworkStrategy")
                taskChain?.createInitialTask("InitCookieManager")
                // InitXState and InitApm appear only through pairs, never as initial tasks, while
                // InitUtAPlus is created on its own before the pairs that name it.
                taskChain?.createTaskPair("InitUtdid", "InitXState")
                taskChain?.createInitialTask("InitUtAPlus")
                taskChain?.createTaskPair("InitChannelId", "InitUtAPlus")
                taskChain?.createTaskPair("InitUtdid", "InitUtAPlus")
                taskChain?.createTaskPair("InitUtAPlus", "InitApm")
            }
            "stage_main_boot_finish" -> {
                // The boot-finish and schema-wake stages add the same two tasks.
                taskChain?.createInitialTask("InitWindVane")
                taskChain?.createInitialTask("InitRP")
            }
            "stage_main_schema_wake" -> {
                taskChain?.createInitialTask("InitWindVane")
                taskChain?.createInitialTask("InitRP")
            }
            "stage_channel_app_create" -> {
                taskChain?.createInitialTask("InitSecurityGuard")
            }
        }
    }
}
