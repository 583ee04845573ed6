/*
 * Wraps an IOnCallbackListener and passes each error, final and in-progress result straight to the
 * matching listener method.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecutingResult
import com.alibaba.ability.result.FinishResult

/**
 * 能力回调
 */
class AbilityCallback(private val listener: IOnCallbackListener){

    fun errorCallback(result: ErrorResult) {
        listener.onErrorCallback(result)
    }

    /**
     * Final results go to the listener's onCallback.
     */
    fun finishCallback(result: FinishResult) {
        listener.onCallback(result)
    }

    fun ongoingCallback(result: ExecutingResult) {
        listener.ongoingCallback(result)
    }
}
