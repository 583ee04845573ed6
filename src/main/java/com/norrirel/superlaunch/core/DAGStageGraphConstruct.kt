/*
 * Contract for filling a task chain with the tasks of a named stage.
 */
package com.norrirel.superlaunch.core

interface DAGStageGraphConstruct<T> {

    fun construct(stageName: String?, taskChain: DAGTaskChain<T>?)

}
