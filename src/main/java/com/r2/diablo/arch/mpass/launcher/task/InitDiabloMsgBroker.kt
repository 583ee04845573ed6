/*
 * Registers one local module manifest with MsgBrokerFacade. The manifest is identified by the
 * application's package name and exposes an empty list of controller IDs. shouldRunImmediately is
 * overridden to return true, rather than being set in init as the other tasks do.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.component.msgbroker.IModuleManifest
import com.r2.diablo.arch.component.msgbroker.ModuleInfo
import com.r2.diablo.arch.component.msgbroker.ModuleManifestLocal
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings

class InitDiabloMsgBroker : TaggedTask(TAG) {

    override fun run() {
        val arrayOfModule = arrayOf<IModuleManifest>(object : ModuleManifestLocal() {
            // ids starts empty and addAll adds an empty list, so this returns an empty array until
            // IDs are added here.
            override fun getControllerIDs(): Array<String> {
                val ids = ArrayList<String>()
                // 在此处添加控制器ID
                ids.addAll(arrayListOf())
                return ids.toTypedArray()
            }
        }.apply {
            moduleInfo = ModuleInfo().apply {
                setID(EnvironmentSettings.getInstance().application.packageName)
            }
        })
        MsgBrokerFacade.init(arrayOfModule)
    }

    override fun shouldRunImmediately(): Boolean {
        return true
    }

    companion object {
        const val TAG = "InitDiabloMsgBroker"
    }
}
