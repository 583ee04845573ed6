/*
 * Test helpers for the launch engine: tasks share one synchronized log, providerOf hands them out
 * by id, and before checks the order of their markers in that log.
 */
package com.norrirel.superlaunch

import com.norrirel.superlaunch.core.task.Task
import com.norrirel.superlaunch.core.task.TaskProvider
import java.util.Collections

/** A stand-in init task for the tests: logs "start:id"/"end:id" and the thread it ran on. */
class RecordingTask(
    taskId: String,
    private val log: MutableList<String>,
    immediate: Boolean = false,
    private val fail: Boolean = false
) : Task<String, Void>() {
    @Volatile
    var thread: Thread? = null

    init {
        id = taskId
        shouldRunImmediately(immediate)
    }

    override fun execute(): Void? {
        log.add("start:$id")
        thread = Thread.currentThread()
        Thread.sleep(30)
        if (fail) throw IllegalStateException("$id failed")
        log.add("end:$id")
        return null
    }
}

/**
 * Synchronized because tasks append from several pool threads at once.
 */
fun newLog(): MutableList<String> = Collections.synchronizedList(ArrayList())

fun providerOf(vararg tasks: RecordingTask): TaskProvider<String, Void> {
    val map = tasks.associateBy { it.id }
    return TaskProvider<String, Void> { id -> map[id] }
}

/**
 * True only when both markers are logged and the first occurrence of first precedes the first
 * occurrence of then.
 */
fun MutableList<String>.before(first: String, then: String): Boolean {
    val a = indexOf(first)
    val b = indexOf(then)
    return a >= 0 && b >= 0 && a < b
}
