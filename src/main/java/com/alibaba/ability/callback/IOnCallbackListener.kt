/*
 * Declares the three hooks that AbilityCallback forwards to: the final result, errors and
 * in-progress updates.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecutingResult
import com.alibaba.ability.result.FinishResult

interface IOnCallbackListener {
    /**
     * 最终结束回调
     * @param result 回调数据
     */
    fun onCallback(result: FinishResult)

    /**
     * 错误回调
     * @param result 错误数据
     */
    fun onErrorCallback(result: ErrorResult)

    /**
     * Receives the ExecutingResult updates passed on by AbilityCallback.ongoingCallback.
     */
    fun ongoingCallback(result: ExecutingResult)
}
