/*
 * Declares one initialization hook, onInitialize, for launch tasks to implement.
 */
package com.r2.diablo.arch.mpass.privacy.api

interface LaunchTask {

    /**
     * 进行初始化
     */
    fun onInitialize()
}
