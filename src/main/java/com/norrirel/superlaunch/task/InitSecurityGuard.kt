package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.base.security.DiablobaseSecurity
import com.r2.diablo.base.security.ktx.securitySettings

/**
 * 初始化DiablobaseSecurity
 */
class InitSecurityGuard : TaggedTask(TAG) {

    override fun run() {
        // The settings are read from LauncherParam when the task runs, not when it is built;
        // without them the defaults apply.
        DiablobaseSecurity.getInstance().initialize(LauncherParam.diablobaseSecuritySettings ?: securitySettings {})
    }

    companion object {
        const val TAG = "InitSecurityGuard"
    }
}
