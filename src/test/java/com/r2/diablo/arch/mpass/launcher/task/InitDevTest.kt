/*
 * Boots just enough of the app to run its own debug attach stage through the real launch
 * scheduler. DiablobaseApp, a fresh gundamx facade and navigation come first, then a graph that
 * builds only that one stage. GlobalConfig.DEBUG is forced on during the scheduler run and
 * restored in finally, so later tests see a release config. The test then checks that Stetho got
 * the application and that the Stetho interceptor came last. Finally it opens MainActivity, finds
 * the environment label added to its content view, and taps it to reach DevSettingFragment.
 */
package com.r2.diablo.arch.mpass.launcher.task

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import anetwork.channel.interceptor.c
import com.facebook.stetho.Stetho
import com.norrirel.superlaunch.config.AbsSuperLaunchDAGStageGraphConstruct
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGTaskChain
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev.MtopStethoInterceptor
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import com.r2.diablo.arch.mpass.launcher.startup.AppLauncherProvider
import com.r2.diablo.arch.mpass.settings.DevSettingFragment
import com.r2.diablo.arch.mpass.settings.host.NGHost
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Debug builds: the attach-debug stage runs InitDev, which starts Stetho and puts the env label on each activity. */
@RunWith(RobolectricTestRunner::class)
class InitDevTest {

    @Test
    fun debugStageStartsStethoAndTheEnvLabelOpensDevSettings() {
        val app = RuntimeEnvironment.getApplication()
        DiablobaseApp.initializeApp(app, DiablobaseOptions.Builder()
            .setAppKey("APP_KEY_PLACEHOLDER").setApplicationPackageName("com.example.game").build())
        // Clears the facade singleton so that InitGundamX builds a new one instead of reusing one
        // left by another test in the same JVM.
        FrameworkFacade::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        InitGundamX().run()
        InitNavigation().run()
        // only the debug stage of the app's own graph, with the app's own tasks
        val graph = object : AbsSuperLaunchDAGStageGraphConstruct() {
            // Every other stage gets no tasks, so only the debug stage's tasks run.
            override fun construct(stageName: String?, taskChain: DAGTaskChain<String>?) {
                if (stageName == "stage_main_app_attach_debug") LaunchLaunchDAGStageGraphConstruct().construct(stageName, taskChain)
            }
        }
        GlobalConfig.DEBUG = true
        try {
            // onAppCreated starts the configured stages. The assertions follow it directly, so the
            // debug stage's work must be done by the time it returns.
            MainProcessScheduler(Configuration.Builder(RecordTaskFinishStatusTaskFactory<String, Void>(), AppLauncherProvider(), graph).build())
                .onAppCreated(null)
        } finally {
            GlobalConfig.DEBUG = false
        }
        assertSame(app, Stetho.getContext())
        // The check uses last(), so the Stetho interceptor must be added after any others.
        assertTrue(c.INTERCEPTORS.last() is MtopStethoInterceptor)

        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = host.findViewById<ViewGroup>(android.R.id.content)
        val label = (0 until content.childCount).map { content.getChildAt(it) }
            .last { it is TextView && it.text == NGHost.MTOP_SERVICE.env.alias }
        tap(label)
        // The tap's fragment transaction runs on the main looper, so idling is needed before the
        // back stack is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(FragmentHelper.getBackStackTopFragment(host.supportFragmentManager) is DevSettingFragment)
    }

    private fun tap(view: View) {
        // A DOWN followed by an UP at the same point inside the view triggers its click or touch
        // handling the way a finger tap does.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        }
    }
}
