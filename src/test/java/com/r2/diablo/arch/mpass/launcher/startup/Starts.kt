/*
 * Shared helpers for the Robolectric launch tests. recordStages swaps in a monitor adapter that
 * captures each finished launch stage, and launch resolves and starts the entry activity.
 * consentDialog, tap, settle and waitFor then drive the dialog on screen and the main looper.
 * recordStages replaces the adapter held on LauncherParam, so it must be called before the launch
 * it is meant to observe. Every helper that changes the UI ends by idling the main looper, so
 * posted work has run before the caller asserts.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Collections

/** Stage name → names of the tasks that ran, in the order the stages finished. */
fun recordStages(): MutableMap<String, List<String>> {
    // The map is synchronized so that callbacks on other threads can write while the test reads.
    // LinkedHashMap keeps insertion order, so iteration follows the order in which stages first
    // finished. A stage reported twice keeps its first position but takes its latest task list.
    val stages = Collections.synchronizedMap(LinkedHashMap<String, List<String>>())
    LauncherParam.superLaunchMonitorAdapter = object : SuperLaunchMonitorAdapter {
        override fun onStageFinish(json: JSONObject?) {
            // json!! throws if a stage reports null, and each launcher entry must be a JSONObject
            // or the cast fails.
            stages[json!!.getString("superlaunch_stage_name")] =
                json.getJSONArray("superlaunch_launchers").map { (it as JSONObject).getString("superlaunch_task_name") }
        }
        override fun onBootFinished(duration: Long?) {}
    }
    return stages
}

/** The LAUNCHER activity, resolved from the manifest and launched (with [data] as a pull-up link). */
fun launch(data: String? = null): Activity {
    val app = RuntimeEnvironment.getApplication()
    // With no data, the intent matches the MAIN/LAUNCHER filter. With data, it is a VIEW of that
    // URI and must match a BROWSABLE filter.
    val intent = if (data == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    else Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data)).addCategory(Intent.CATEGORY_BROWSABLE)
    // setPackage limits resolution to this app, and !! fails the test if no activity matches.
    val info = app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)!!.activityInfo
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(info.name) as Class<Activity>
    // setup drives create, start and resume. The explicit class name makes the started activity
    // receive the same intent it was resolved with.
    return Robolectric.buildActivity(cls, intent.setClassName(info.packageName, info.name)).setup().get().also { settle() }
}

/**
 * Returns null when no dialog was shown, when the latest dialog is not an AlertDialog, or when it
 * has been dismissed.
 */
fun consentDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

fun tap(button: Int = DialogInterface.BUTTON_POSITIVE) {
    consentDialog()!!.getButton(button).performClick()
    settle()
}

fun settle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls every 20 ms for at most 5 seconds, idling the looper between checks. It returns the result
 * of one last check, so a success that arrives late still counts.
 */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        settle()
    }
    return condition()
}
