/*
 * Defines which startup tasks run in each named launch stage by adding task ids to the DAG chain
 * that the super-launch framework passes in. construct first lets the base class add its own
 * tasks, then matches the stage name. Some stages add standalone initial tasks, some also link two
 * ids with createTaskPair, and several stages add nothing here. AppOptions supplies an instance of
 * this class as its default dagStageGraphConstruct.
 */
package com.r2.diablo.arch.mpass.launcher.config

import com.norrirel.superlaunch.config.AbsSuperLaunchDAGStageGraphConstruct
import com.norrirel.superlaunch.core.DAGTaskChain
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.library.base.log.L

class LaunchLaunchDAGStageGraphConstruct : AbsSuperLaunchDAGStageGraphConstruct() {
    override fun construct(stageName: String?, taskChain: DAGTaskChain<String>?) {
        // Base-class tasks are added before the stage-specific ones. A stage name that matches no
        // branch, or a null chain, leaves only what super added.
        super.construct(stageName, taskChain)
        // Stage names are matched as exact literal strings, so each one must equal the name the
        // scheduler passes in character for character.
        when (stageName) {
            "stage_main_app_on_create" -> {
                taskChain?.createInitialTask("InitMtop")
                taskChain?.createInitialTask("InitMetaLog")
                taskChain?.createInitialTask("InitAgooTask")
                taskChain?.createTaskPair("InitPhenix", "InitImageLoader")
                // InitAgooTask is both added as an initial task and paired with InitUtdid, as it
                // also is in the channel-process stage.
                taskChain?.createTaskPair(
                    "InitUtdid",
                    "InitAgooTask"
                )
            }
            "stage_channel_app_create" -> {
                val procName = ProcessManager.getInstance().currentProcessName
                L.e("init#InitAgooTask#STAGE_CHANNEL_APP_CREATE -  $procName")
                taskChain?.createInitialTask("InitSecurityGuard")
                taskChain?.createInitialTask("InitUtdid")
                taskChain?.createInitialTask("InitAgooTask")
                taskChain?.createTaskPair(
                    "InitUtdid",
                    "InitAgooTask"
                )
            }
            "stage_main_app_attach_debug" -> {
                taskChain?.createInitialTask("InitDev")
            }
            "stage_main_app_launch" -> {
                val procName = ProcessManager.getInstance().currentProcessName
                L.e("init#InitAgooTask#STAGE_MAIN_APP_LAUNCH -  $procName")
                taskChain?.createInitialTask("InitGundamX")
                taskChain?.createInitialTask("InitNavigation")
                taskChain?.createInitialTask("InitOaid")
                taskChain?.createInitialTask("InitDiabloMsgBroker")
            }
            "stage_main_app_async" -> {
            }
            "MainFragmentCreate" -> {
            }
            "stage_main_idle_5s" -> {
            }
            "stage_main_idle_10s" -> {
            }
            "stage_main_idle" -> {
                taskChain?.createInitialTask("InitDiabloSplitUpdater")
            }
            "stage_main_boot_finish" -> {
            }
        }
    }
}
