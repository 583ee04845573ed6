/*
 * Starts the whole app inside Robolectric and reports what happened. The test resolves the
 * manifest's LAUNCHER activity, clicks the consent dialog's positive button if one shows, and
 * builds each started activity in turn until none is left. It then prints the finished stages with
 * their tasks, the last activity, its top fragment and visible texts, and draws that activity into
 * target/screen.png. The monitor adapter and the final print share the stages list under a lock.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): the app in its host. Robolectric has created the manifest's
 * Application; this launches the LAUNCHER activity as Android would, taps the consent dialog's
 * button, hands each started activity to the host, idles until the first screen settles, prints
 * what ran and what is shown, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun run() {
        val server = StandInServer.start(0).pointApp()
        val stages = ArrayList<String>()
        // The adapter is set globally before the activity is built, so every stage of this start
        // is reported.
        LauncherParam.superLaunchMonitorAdapter = object : SuperLaunchMonitorAdapter {
            override fun onStageFinish(json: JSONObject?) {
                // Each stage's JSON lists its launchers, and only the task names are kept for
                // printing.
                val tasks = json?.getJSONArray("superlaunch_launchers")?.map { (it as JSONObject)["superlaunch_task_name"] }
                synchronized(stages) { stages.add("${json?.get("superlaunch_stage_name")} $tasks") }
            }
            override fun onBootFinished(duration: Long?) {}
        }
        val app = RuntimeEnvironment.getApplication()
        // The launch intent is resolved against the manifest, so whatever activity is declared as
        // LAUNCHER starts, as Android would choose it.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>,
            launch.setClassName(info.packageName, info.name)).setup().get()
        settle()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            println("consent: " + texts(it.window!!.decorView))
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Each started activity is built and becomes current, so activity ends as the last one
        // started, which is what gets reported and drawn.
        while (true) {
            settle()
            val next = shadowOf(app).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        // The pause lets background start work and network answers reach the main looper before
        // the final settle.
        Thread.sleep(1500)
        settle()
        synchronized(stages) { stages.forEach { println("stage: $it") } }
        println("activity: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        println("fragment: ${(activity as? FragmentActivity)?.let { FragmentHelper.getBackStackTopFragment(it.supportFragmentManager)?.javaClass?.name }}")
        println("texts: ${texts(activity.window.decorView)}")
        val view = activity.window.decorView
        // Bitmap.createBitmap rejects zero sizes, so a view that was never laid out still gives a
        // 1x1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, so target must already exist there.
        FileOutputStream(File("target/screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png (${bitmap.width}x${bitmap.height})")
        server.stop()
    }

    private fun settle() {
        // Five rounds of idling with short sleeps let work posted from other threads in between
        // also run on the main looper.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    /**
     * Texts are collected depth-first in child order. A hidden view hides its whole subtree, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
