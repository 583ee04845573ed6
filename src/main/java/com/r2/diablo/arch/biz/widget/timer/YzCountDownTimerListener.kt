/*
 * Receives each tick's remaining time from YzCountDownTimer, raw and formatted, and the
 * countdown's completion.
 */
package com.r2.diablo.arch.biz.widget.timer

interface YzCountDownTimerListener {
    /**
     * 倒计时剩余总毫秒数及格式化后的剩余时间，格式 0天8时5分9秒
     */
    fun onTick(millisUntilFinished: Long, timeFormatString: String)

    /**
     * 倒计时完成
     */
    fun onFinish()
}
