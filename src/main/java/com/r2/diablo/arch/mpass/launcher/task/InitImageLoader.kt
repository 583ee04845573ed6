/*
 * Initializes DiablobaseImage with default settings, except that the ABT option is turned off.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.base.image.DiablobaseImage
import com.r2.diablo.base.image.DiablobaseImageSettings

class InitImageLoader : TaggedTask(TAG) {

    override fun run() {
        val builder = DiablobaseImageSettings.Builder()
        builder.setOpenABT(false)
        DiablobaseImage.getInstance().initialize(builder.build())
    }

    companion object {
        const val TAG = "InitImageLoader"
    }
}
