/*
 * Adapts Task so that subclasses only implement run. The constructor's tag becomes the task id,
 * and execute returns null after run.
 */
package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.core.task.Task

/**
 * 复写Task的execute方法，added tag.
 * 复用注册任务的时候id传入的tag
 */
abstract class TaggedTask(tagName: String) : Task<String, Void>() {

    init {
        id = tagName
    }

    override fun execute(): Void? {
        run()
        return null
    }

    abstract fun run()
}
