/*
 * Checks the stage timing of MainProcessScheduler. onBootFinished runs the boot-finish tasks on
 * the launcher-idle thread right away, while the idle stage waits until the main looper is idled.
 * A second test calls onSchemaWaked and reads the single JSON report that the finished stage gives
 * to the SuperLaunchMonitorAdapter registered through LauncherParam. Tasks come from providerOf
 * and record their start and end in a shared log. This waitFor polls in real time only, so the
 * main looper moves only where a test idles it.
 */
package com.norrirel.superlaunch

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.norrirel.superlaunch.config.AbsSuperLaunchDAGStageGraphConstruct
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGTaskChain
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.r2.diablo.sdk.diablousertrack.DiabloUserTrackImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After boot finish, the boot-finish stage runs on the idle thread, the idle stage once the main thread is idle. */
@RunWith(RobolectricTestRunner::class)
class MainProcessSchedulerTest {

    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        return condition()
    }

    @Test
    fun bootFinishThenIdleStages() {
        val log = newLog()
        // Keeps the base graph and adds IdleTask as an initial task to stage_main_idle only.
        val graph = object : AbsSuperLaunchDAGStageGraphConstruct() {
            override fun construct(stageName: String?, taskChain: DAGTaskChain<String>?) {
                super.construct(stageName, taskChain)
                if (stageName == "stage_main_idle") taskChain?.createInitialTask("IdleTask")
            }
        }
        val windVane = RecordingTask("InitWindVane", log)
        val provider = providerOf(windVane, RecordingTask("InitRP", log), RecordingTask("IdleTask", log))
        val scheduler = MainProcessScheduler(Configuration.Builder(RecordTaskFinishStatusTaskFactory<String, Void>(), provider, graph).build())

        val tracked = newLog()
        // Every user-track record adds its action_id to tracked, and UT is marked initialized
        // before the boot finishes.
        DiabloUserTrackImpl.getInstance().setIOnRecordCallback { tracked.add(it.build()["action_id"]!!) }
        DiabloUserTrackImpl.getInstance().setUtInitialized()

        scheduler.onBootFinished()

        assertTrue(waitFor { log.contains("end:InitWindVane") && log.contains("end:InitRP") })
        // After 300 ms of real time with the main looper not idled, IdleTask must not have
        // started.
        Thread.sleep(300)
        assertFalse(log.contains("start:IdleTask"))
        // Idling the main looper lets the idle stage begin.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(waitFor { log.contains("end:IdleTask") })
        // The boot-finish tasks ran on a thread whose name starts with launcher-idle.
        assertTrue(windVane.thread!!.name.startsWith("launcher-idle"))
        // the idle stage reports the whole launch to the user track
        assertTrue(waitFor { tracked.contains("all_tasks_done") })
    }

    /** Job: a finished stage is reported to the app's SuperLaunchMonitorAdapter as JSON. */
    @Test
    fun finishedStageReachesMonitorAdapter() {
        val reports = ArrayList<JSONObject?>()
        // The adapter is registered before the scheduler is built.
        LauncherParam.init(superLaunchMonitorAdapter = object : SuperLaunchMonitorAdapter {
            override fun onStageFinish(json: JSONObject?) { reports.add(json) }
            override fun onBootFinished(duration: Long?) {}
        })
        val log = newLog()
        val provider = providerOf(RecordingTask("InitWindVane", log), RecordingTask("InitRP", log))
        val scheduler = MainProcessScheduler(Configuration.Builder(RecordTaskFinishStatusTaskFactory<String, Void>(), provider,
            object : AbsSuperLaunchDAGStageGraphConstruct() {}).build())

        // The report is read without any wait, so it has to arrive before onSchemaWaked returns.
        scheduler.onSchemaWaked()

        val json = reports.single()!!
        assertEquals("stage_main_schema_wake", json["superlaunch_stage_name"])
        // Both provided tasks executed, and each appears by name in superlaunch_launchers.
        assertEquals(2, json["superlaunch_stage_execution_node_count_executed"])
        val names = json.getJSONArray("superlaunch_launchers").map { (it as JSONObject).getString("superlaunch_task_name") }
        assertEquals(setOf("InitWindVane", "InitRP"), names.toSet())
    }
}
