/*
 * Starts the app and records every finished stage with the tasks it ran. The test waits for
 * stage_main_idle and checks the order of the four main stages. Each stage's tasks must equal
 * those that its DAG names and the launcher provider can build. The check runs against
 * AppDelegate's options, so the expected sets follow any change to the graph or the provider.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import com.norrirel.superlaunch.core.DAGTaskChain
import com.r2.diablo.base.DiablobaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The manifest's Application starts the framework, then every stage runs the tasks its graph names. */
@RunWith(RobolectricTestRunner::class)
class MainProcessStartTest {

    /** The tasks that the stage's graph names and the app's provider holds. */
    private fun tasksOf(stage: String): Set<String> {
        // The stage graph fills a fresh chain, and tasks the provider cannot build are dropped,
        // since they could not have run.
        val chain = DAGTaskChain<String>()
        AppDelegate.appOptions.dagStageGraphConstruct.construct(stage, chain)
        return chain.tasks.filter { AppDelegate.appOptions.launcherProvider.provideTask(it) != null }.toSet()
    }

    @Test
    fun theApplicationRunsEveryStageWithItsTasks() {
        val app = RuntimeEnvironment.getApplication()
        // The framework must hold the same Application that Robolectric built from the manifest.
        assertSame(app, DiablobaseApp.getInstance().application)
        val stages = recordStages()

        launch()
        tap()

        assertTrue(waitFor { stages.containsKey("stage_main_idle") })
        val order = stages.keys.toList()
        assertTrue(order.indexOf("stage_main_app_launch") < order.indexOf("stage_main_app_on_create"))
        assertTrue(order.indexOf("stage_main_app_on_create") < order.indexOf("stage_main_first_activity"))
        assertTrue(order.indexOf("stage_main_first_activity") < order.indexOf("stage_main_boot_finish"))
        for (stage in listOf("stage_main_app_launch", "stage_main_app_on_create", "stage_main_first_activity",
                "stage_main_boot_finish", "stage_main_idle")) {
            // The stage name is the failure message, so a mismatch shows which stage differs.
            assertEquals(stage, tasksOf(stage), stages[stage]!!.toSet())
        }
        assertTrue(stages["stage_main_app_launch"]!!.containsAll(listOf("InitGundamX", "InitNavigation", "InitDiabloMsgBroker")))
        // Any log line containing "SuperLaunch: task" fails the test, and the list of such lines
        // shows in the failure.
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }.filter { it.contains("SuperLaunch: task") })
    }
}
