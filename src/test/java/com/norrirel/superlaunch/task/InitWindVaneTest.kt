/*
 * Runs the main-process boot-finish stage with only InitWindVane and a RecordingTask for InitRP,
 * then waits for the monitor's stage-finish callback. It checks that the web view module uses the
 * adapter's bridge set and has registered its environment handler and JS API plugin.
 */
package com.norrirel.superlaunch.task

import android.taobao.windvane.jsbridge.WVPluginManager
import com.alibaba.fastjson.JSONObject
import com.norrirel.superlaunch.IWindvaneAdapter
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.RecordingTask
import com.norrirel.superlaunch.newLog
import com.norrirel.superlaunch.config.AbsSuperLaunchDAGStageGraphConstruct
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.task.TaskProvider
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.TestOptions
import com.r2.diablo.base.monitor.BizStatHandler
import com.r2.diablo.base.webview.DiabloWVApiPlugin
import com.r2.diablo.base.webview.DiabloWVBridgeSet
import com.r2.diablo.base.webview.DiablobaseWebView
import com.r2.diablo.base.webview.handler.IWVBridgeSet
import com.r2.diablo.base.webview.handler.WVEnvironmentBridgeHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** InitWindVane, run by the boot-finish stage, sets up the web view module with the app's bridge set. */
@RunWith(RobolectricTestRunner::class)
class InitWindVaneTest {

    @Test
    fun bootFinishStageSetsUpTheWebViewModule() {
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), TestOptions.appOptions())
        val appBridgeSet = DiabloWVBridgeSet()
        // The stage runs off the test thread; onStageFinish counts this latch down so the test
        // knows the stage ended.
        val stageDone = CountDownLatch(1)
        LauncherParam.init(windvaneAdapter = object : IWindvaneAdapter {
            override val iWVBridgeSet: IWVBridgeSet = appBridgeSet
            // Only the bridge set matters here, so no UC SDK keys or stat handler are given.
            override val ucSDKAppKeySec: Array<String>? = null
            override val bizStatHandler: BizStatHandler? = null
        }, superLaunchMonitorAdapter = object : SuperLaunchMonitorAdapter {
            override fun onStageFinish(json: JSONObject?) { stageDone.countDown() }
            override fun onBootFinished(duration: Long?) {}
        })
        val tasks = mapOf("InitWindVane" to InitWindVane(), "InitRP" to RecordingTask("InitRP", newLog()))
        // The graph construct is an anonymous subclass with no overrides, and the provider yields
        // null for any id other than these two.
        val scheduler = MainProcessScheduler(Configuration.Builder(RecordTaskFinishStatusTaskFactory<String, Void>(),
            TaskProvider<String, Void> { tasks[it] }, object : AbsSuperLaunchDAGStageGraphConstruct() {}).build())

        scheduler.onBootFinished()

        // Fails if the stage has not finished within 5 seconds.
        assertTrue(stageDone.await(5, TimeUnit.SECONDS))
        // An identity check: the module must hold the exact object the adapter gave.
        assertTrue(DiablobaseWebView.getInstance().bridgeSetHandler === appBridgeSet)
        assertTrue(DiablobaseWebView.getInstance().getDiabloWVApiHandler("getEnv") is WVEnvironmentBridgeHandler)
        assertEquals(DiabloWVApiPlugin::class.java, WVPluginManager.getPluginInfo(DiablobaseWebView.JS_API_NAME))
        // Called with no arguments afterwards so these adapters do not stay in LauncherParam for
        // later tests.
        LauncherParam.init()
    }
}
