/*
 * Records which task ids have finished and tells observers about it. setTaskFinished marks the id
 * as finished and removes its pending LiveData. observeTaskFinish posts true directly to an
 * observer that arrives after the task finished, and otherwise attaches the observer to the
 * LiveData shared by that id.
 */
package com.norrirel.superlaunch.task

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor

object TaskFinishStatusManager {

    private val taskFinishStatusLiveData = HashMap<String, MutableLiveData<Boolean?>>()
    private val taskFinishStatus = HashMap<String, Boolean>()
    fun observeTaskFinish(taskId: String, lifecycleOwner: LifecycleOwner, observer: Observer<Boolean?>) {
        val liveData: MutableLiveData<Boolean?>?
        synchronized(this) {
            if (taskFinishStatus[taskId] == true) {
                TaskExecutor.postIfNotUiThread(Runnable { observer.onChanged(true) })
                return
            }
            val existingLiveData = taskFinishStatusLiveData[taskId]
            liveData = if(existingLiveData == null){
                val newLiveData = MutableLiveData<Boolean?>()
                taskFinishStatusLiveData[taskId] = newLiveData
                newLiveData
            }else{
                existingLiveData
            }
        }
        liveData?.observe(lifecycleOwner, observer)
    }

    fun setTaskFinished(taskId: String) {
        val liveData: MutableLiveData<Boolean?>?
        synchronized(this) {
            taskFinishStatus[taskId] = true
            // Once the entry is removed, any observer that registers later takes the
            // taskFinishStatus path instead.
            liveData = taskFinishStatusLiveData.remove(taskId)
        }
        if (liveData != null) {
            TaskExecutor.postIfNotUiThread(Runnable { liveData.value = true })
        }
    }
}
