/*
 * Kotlin shortcuts for the web view module. A Diablobase extension property returns
 * DiablobaseWebView.getInstance() on every read, and webviewSettings builds WebViewSettings
 * through a builder lambda.
 */
package com.r2.diablo.base.perf.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.webview.DiablobaseWebView
import com.r2.diablo.base.webview.WebViewSettings

private const val LIBRARY_NAME: String = "diablo-webview-ktx"

/*
 * 获取 [DiablobaseWebView] 的实例
 *
 **/
val Diablobase.webview: DiablobaseWebView get() = DiablobaseWebView.getInstance()


/**
 * 生成 [WebViewSettings] 的 ktx 方法
 *
 */
fun webviewSettings(init: WebViewSettings.Builder.() -> Unit): WebViewSettings {
    val builder = WebViewSettings.Builder()
    // The lambda's settings are applied to the builder before build() runs.
    builder.init()
    return builder.build()
}
