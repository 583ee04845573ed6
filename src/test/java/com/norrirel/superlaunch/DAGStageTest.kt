/*
 * Runs the app's launch stage through the DAG engine, with a provider of recording tasks, and
 * checks its summary, order, failure handling and threads. The graph construct names twelve nodes
 * and the provider supplies seven, so only those seven execute. Each RecordingTask writes start
 * and end entries to the shared log and keeps the thread it ran on, and the asserts read these
 * back after the stage returns.
 */
package com.norrirel.superlaunch

import android.os.Looper
import com.norrirel.superlaunch.core.DAGSchedulerConfig
import com.norrirel.superlaunch.core.DAGSchedulers
import com.norrirel.superlaunch.core.SchedulePolicy
import com.norrirel.superlaunch.core.task.DefaultTaskFactory
import com.norrirel.superlaunch.executors.DAGExecutors
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's launch stage graph run by the engine, with its order, skip and failure rules. */
@RunWith(RobolectricTestRunner::class)
class DAGStageTest {

    @Test
    fun launchStageRunsItsGraphOnceInPairOrder() {
        val log = newLog()
        // Recorded with immediate set, and expected below to run on the main looper thread.
        val gundamX = RecordingTask("InitGundamX", log, immediate = true)
        val utdid = RecordingTask("InitUtdid", log)
        val provider = providerOf(
            utdid, RecordingTask("InitChannelId", log), RecordingTask("InitXState", log),
            RecordingTask("InitUtAPlus", log, fail = true), RecordingTask("InitApm", log),
            gundamX, RecordingTask("InitDiabloMsgBroker", log, immediate = true)
        )
        // This executor's worker threads carry the "test-" name prefix that is checked below.
        val scheduler = DAGSchedulers.with(DAGSchedulerConfig<String, Void>(DAGExecutors.create("test", 4, 4, 5)))

        val stage = scheduler.createStage(
            "stage_main_app_launch", provider, DefaultTaskFactory(), LaunchLaunchDAGStageGraphConstruct()
        )
        // execute returns the per-task results and the run summary as a pair.
        val pair = stage.execute(SchedulePolicy.IMMEDIATE_NON_TERMINATING)
        val results = pair.first
        val summary = pair.second

        // 12 nodes named by the two graphs; the 5 the provider lacks are skipped
        assertEquals(12, summary.total)
        assertEquals(7, summary.executed)
        listOf("InitUtdid", "InitChannelId", "InitXState", "InitUtAPlus", "InitApm", "InitGundamX", "InitDiabloMsgBroker")
            .forEach { id -> assertEquals(id, 1, log.count { it == "start:$id" }) }
        // These three orderings are edges of the graph: InitXState comes after InitUtdid, and
        // InitUtAPlus comes after both InitUtdid and InitChannelId.
        assertTrue(log.before("end:InitUtdid", "start:InitXState"))
        assertTrue(log.before("end:InitUtdid", "start:InitUtAPlus"))
        assertTrue(log.before("end:InitChannelId", "start:InitUtAPlus"))
        // InitUtAPlus threw: the stage goes on, and the task after it still runs
        assertTrue(results.getError("InitUtAPlus") is IllegalStateException)
        // A failed task does not stop the task that follows it.
        assertTrue(log.before("start:InitUtAPlus", "start:InitApm"))
        assertTrue(results.isSuccess("InitApm"))

        assertEquals(Looper.getMainLooper().thread, gundamX.thread)
        assertTrue(utdid.thread!!.name.startsWith("test-"))
        val records = stage.print(StringBuilder())
        // print returns one record per executed task, seven here, each saying whether it ran on
        // the main thread.
        assertEquals(7, records.size)
        assertTrue(records["InitGundamX"]!!.isMainThread)
        assertFalse(records["InitUtdid"]!!.isMainThread)
    }
}
