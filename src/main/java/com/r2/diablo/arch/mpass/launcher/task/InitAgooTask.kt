/*
 * Initializes the Agoo push message component once per task instance, logging the current process
 * name first.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.mpass.launcher.task.agoo.NgAgooPushMessage
import com.r2.diablo.base.DiablobaseApp

class InitAgooTask : TaggedTask(TAG) {

    init {
        shouldRunImmediately(true)
    }

    /**
     * Set only after initSync returns, so if initSync throws, a later run on the same instance
     * tries again.
     */
    private var isInit = false

    override fun run() {
        if (!isInit) {
            L.e("init#InitAgooTask#currentProcessName -  ${ProcessManager.getInstance().currentProcessName}")
            NgAgooPushMessage.initSync(DiablobaseApp.getInstance().application)
            isInit = true
        }
    }

    companion object {
        const val TAG = "InitAgooTask"
    }
}
