/*
 * Runs the stage_main_app_launch stage with InitGundamX and InitDiabloMsgBroker, then registers a
 * manifest naming EchoController and a class that does not exist. It then sends messages through
 * MsgBrokerFacade and a notification through FrameworkFacade. EchoController declares the names it
 * handles in its annotations and logs each delivery to a companion list, including whether it ran
 * on the main looper. update() alone does not create the controller; the first message does, and
 * only once.
 */
package com.r2.diablo.arch.component.msgbroker

import android.os.Bundle
import android.os.Looper
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.task.DefaultTaskFactory
import com.norrirel.superlaunch.core.task.TaskProvider
import com.norrirel.superlaunch.scheduler.ChannelProcessScheduler
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener
import com.r2.diablo.arch.componnent.gundamx.core.Notification
import com.r2.diablo.arch.componnent.gundamx.core.RegisterNotifications
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import com.r2.diablo.arch.mpass.launcher.task.InitDiabloMsgBroker
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Companion state outlives any instance the broker builds: inits counts onInit calls and events
 * collects every delivery.
 */
@RegisterMessages("test_echo", "test_ping")
@RegisterNotifications("test_changed")
class EchoController : BaseController() {
    override fun onInit() {
        inits++
    }

    override fun handleMessage(name: String?, data: Bundle?, listener: IResultListener?) {
        // Logs the name, the k value (null when no bundle is sent) and whether the handler ran on
        // the main looper.
        events.add("msg:$name:${data?.getString("k")}:${Looper.myLooper() == Looper.getMainLooper()}")
        listener?.onResult(Bundle().apply { putString("echo", name) })
    }

    /**
     * Synchronous sends get the k value echoed back under echo and log nothing.
     */
    override fun handleMessageSync(name: String?, data: Bundle?): Bundle =
        Bundle().apply { putString("echo", data?.getString("k")) }

    override fun onNotify(notification: Notification) {
        // Also logs whether the controller had a context by the time it was notified.
        events.add("notify:${notification.messageName}:${context != null}")
    }

    companion object {
        var inits = 0
        val events = ArrayList<String>()
    }
}

/** After the launch stage's InitGundamX and InitDiabloMsgBroker, messages reach the controller that declared them. */
@RunWith(RobolectricTestRunner::class)
class MsgBrokerFacadeTest {

    @Test
    fun messagesAndNotificationsReachTheDeclaringController() {
        EnvironmentSettings.getInstance().setApplication(RuntimeEnvironment.getApplication())
        // Only these two tasks resolve by name; any other task in the graph gets null.
        val tasks = mapOf("InitGundamX" to InitGundamX(), "InitDiabloMsgBroker" to InitDiabloMsgBroker())
        val configuration = Configuration.Builder(
            DefaultTaskFactory(), TaskProvider<String, Void> { tasks[it] }, LaunchLaunchDAGStageGraphConstruct()
        ).build()
        ChannelProcessScheduler(configuration).stageExecuteInMain("stage_main_app_launch", null)

        MsgBrokerFacade.update(arrayOf<IModuleManifest>(object : ModuleManifestLocal() {
            // The second id names no loadable class; the asserts below show delivery to
            // EchoController still works.
            override fun getControllerIDs() = arrayOf(EchoController::class.java.name, "com.example.NoSuchController")
        }))
        // Registering the manifest does not create the controller.
        assertEquals(0, EchoController.inits)

        MsgBrokerFacade.sendMessage("test_echo", Bundle().apply { putString("k", "v") })
        assertEquals("x", MsgBrokerFacade.sendMessageSync("test_ping", Bundle().apply { putString("k", "x") })?.getString("echo"))
        var result: Bundle? = null
        // Sent from a background thread, yet the handler logs true for the main looper, so
        // delivery is moved to the main thread; idling the looper below runs it and fills result.
        val sender = Thread {
            MsgBrokerFacade.sendMessageForResult("test_echo", null, object : IResultListener() {
                override fun onResult(resultData: Bundle?) {
                    result = resultData
                }
            })
        }
        sender.start()
        sender.join()
        shadowOf(Looper.getMainLooper()).idle()
        FrameworkFacade.getInstance().environment.sendNotification("test_changed", null)
        // No controller declares this name, and events show nothing was delivered for it.
        MsgBrokerFacade.sendMessage("no_such_message")

        assertNotNull(result)
        assertEquals("test_echo", result!!.getString("echo"))
        // test_ping is absent because the synchronous handler does not log; a single onInit across
        // all sends means one controller instance served them.
        assertEquals(listOf("msg:test_echo:v:true", "msg:test_echo:null:true", "notify:test_changed:true"), EchoController.events)
        assertEquals(1, EchoController.inits)
    }
}
