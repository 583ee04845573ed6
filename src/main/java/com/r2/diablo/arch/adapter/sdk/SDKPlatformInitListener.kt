/*
 * Callbacks that SdkPlatform's event receiver calls for SDK init and login results.
 */
package com.r2.diablo.arch.adapter.sdk

/**
 * sdk 初始化回调
 */
interface SDKPlatformInitListener {
    fun onInitSuccess()
    fun onInitFailed(data: String)
    fun onLoginSuccess(sid : String)
    fun onLoginFailed(desc : String)
}
