/*
 * Initialises the image loader with the application context and stat settings, passing null as the
 * third argument.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.component.imageloader.ImageLoaderFactory
import com.r2.diablo.arch.component.imageloader.StatSetting
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings

/**
 * Phenix
 */
class InitPhenix : TaggedTask(TAG) {

    override fun run() {
        ImageLoaderFactory.getImageLoader().init(EnvironmentSettings.getInstance().application, StatSetting().apply {
            //此处属于特定业务的配置，按需设置即可
            statCoverage = 0
            // 100 * 1024 * 1024 evaluates to 104857600.
            imageWarningSize = 100 * 1024 * 1024
        }, null)
    }

    companion object {
        const val TAG = "InitPhenix"
    }
}
