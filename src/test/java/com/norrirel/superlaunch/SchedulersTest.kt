/*
 * Drives two schedulers end to end with RecordingTask instances. The channel scheduler must finish
 * its stage before onChannelAppCreate returns and must publish each task's finish status.
 * stageExecuteInAsync returns a future whose tasks split between the launcher thread and a named
 * pool.
 */
package com.norrirel.superlaunch

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGSchedulerConfig
import com.norrirel.superlaunch.executors.DAGExecutors
import com.norrirel.superlaunch.executors.StageRunnable
import com.norrirel.superlaunch.scheduler.ChannelProcessScheduler
import com.norrirel.superlaunch.scheduler.SuperLaunchScheduler
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.norrirel.superlaunch.task.TaskFinishStatusManager
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Jobs 2 and 4: the first commit's schedulers run their stages through the engine. */
@RunWith(RobolectricTestRunner::class)
class SchedulersTest {

    @Test
    fun channelStageRunsBeforeReturningAndMarksTasksFinished() {
        val log = newLog()
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        // The observer only receives updates while its owner is at least STARTED, so the owner is
        // moved to RESUMED first.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val seen = ArrayList<Boolean?>()
        TaskFinishStatusManager.observeTaskFinish("InitAgooTask", owner, Observer { seen.add(it) })
        val configuration = Configuration.Builder(
            RecordTaskFinishStatusTaskFactory<String, Void>(),
            providerOf(RecordingTask("InitSecurityGuard", log), RecordingTask("InitUtdid", log), RecordingTask("InitAgooTask", log)),
            LaunchLaunchDAGStageGraphConstruct()
        ).build()

        // Nothing waits after this call, so the assertions below hold only if the stage runs
        // synchronously.
        ChannelProcessScheduler(configuration).onChannelAppCreate()

        // named twice by the graphs, run once; the pair Utdid -> AgooTask holds
        assertEquals(listOf(1, 1, 1), listOf("InitSecurityGuard", "InitUtdid", "InitAgooTask").map { id -> log.count { it == "end:$id" } })
        assertTrue(log.before("end:InitUtdid", "start:InitAgooTask"))
        // The finish status reaches the observer through the main looper, so its queued work must
        // run before seen is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Boolean?>(true), seen)
    }

    @Test
    fun asyncStageRunsOnTheLauncherThreadAndCallsBack() {
        val log = newLog()
        // Marked to run immediately, so it is expected on the same thread as the stage callback
        // rather than in the pool.
        val immediate = RecordingTask("InitMtop", log, immediate = true)
        val pooled = RecordingTask("InitNetwork", log)
        val configuration = Configuration.Builder(
            RecordTaskFinishStatusTaskFactory<String, Void>(), providerOf(immediate, pooled), LaunchLaunchDAGStageGraphConstruct()
        ).build()
        // No sync config and an async pool named async_thread, so pooled tasks are recognisable by
        // their thread name.
        val scheduler = object : SuperLaunchScheduler(configuration) {
            override fun createSyncThreadConfig(): DAGSchedulerConfig<String, Void>? = null
            override fun createAsyncThreadConfig(): DAGSchedulerConfig<String, Void>? =
                DAGSchedulerConfig(DAGExecutors.create("async_thread", 2, 2, 5))
        }
        var callbackThread: Thread? = null

        val future = scheduler.stageExecuteInAsync("stage_main_app_on_create", StageRunnable<String, Void> { _, _ ->
            callbackThread = Thread.currentThread()
        })
        // Blocks up to 10 seconds; the pair's second element is the run summary.
        val summary = future!!.get(10, TimeUnit.SECONDS).second

        assertEquals(2, summary.executed)
        assertNotNull(callbackThread)
        // The callback runs on a launcher-other thread and the immediate task shares that thread,
        // while the pooled task runs on async_thread.
        assertTrue(callbackThread!!.name.startsWith("launcher-other"))
        assertEquals(callbackThread, immediate.thread)
        assertTrue(pooled.thread!!.name.startsWith("async_thread"))
    }
}
