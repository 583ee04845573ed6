/*
 * Runs an Android countdown and turns each tick's remaining time into day, hour, minute and second
 * text for a listener. startTimer builds a CountDownTimer that ticks every second and keeps it in
 * countDownTimer. On each tick it passes the raw milliseconds and the formatSeconds text to the
 * listener. resetCountDownTimer cancels and drops the stored timer.
 */
package com.r2.diablo.arch.biz.widget.timer

import android.os.CountDownTimer

import com.r2.diablo.arch.library.base.log.L

class YzCountDownTimer {

    /**
     * Holds the most recently started timer so resetCountDownTimer can cancel it; it is null
     * before any start and after a reset.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 格式化毫秒为时间字符串
     *
     * @return string 格式 0天08时05分09秒
     */
    private fun formatSeconds1(totalMillis: Long): String {
        // Each unit is zero-padded to two digits, so 29109000 ms gives 29109 s, which is 0 days, 8
        // h, 5 min and 9 s, formatted as 0天08时05分09秒.
        val total = totalMillis / 1000
        val day = total / (24 * 60 * 60)
        val hours = (total / (60 * 60) % 24).toInt()
        val minutes = (total / 60 % 60).toInt()
        val seconds = (total % 60).toInt()
        val builder = StringBuilder()
        if (day >= 0) {
            builder.append(day.toString() + "天")
        }
        if (hours >= 10) {
            builder.append(hours.toString() + "时")
        } else if (hours > 0) {
            builder.append("0" + hours.toString() + "时")
        } else {
            builder.append("00" + "时")
        }
        if (minutes >= 10) {
            builder.append(minutes.toString() + "分")
        } else if (minutes > 0) {
            builder.append("0" + minutes.toString() + "分")
        } else {
            builder.append("00" + "分")
        }
        if (seconds >= 10) {
            builder.append(seconds.toString() + "秒")
        } else if (seconds > 0) {
            builder.append("0" + seconds.toString() + "秒")
        } else {
            builder.append("00" + "秒")
        }
        return builder.toString()
    }

    /** 格式化毫秒为时间字符串，格式 0天8时5分9秒  */
    fun formatSeconds(totalMillis: Long): String {
        // Integer division drops leftover milliseconds, so 1999 ms shows as 1 second.
        val total = totalMillis / 1000
        val day = total / (24 * 60 * 60)
        // Each unit is taken from what the larger units leave, with no padding, so the same
        // 29109000 ms gives 0天8时5分9秒.
        val hours = total % (24 * 60 * 60) / (60 * 60)
        val minutes = total % (24 * 60 * 60) % (60 * 60) / 60
        val seconds = total % (24 * 60 * 60) % (60 * 60) % 60
        val builder = StringBuilder()
        if (day >= 0) {
            builder.append("$day" + "天")
        }
        if (hours >= 0) {
            builder.append("$hours" + "时")
        }
        if (minutes >= 0) {
            builder.append("$minutes" + "分")
        }
        if (seconds >= 0 || builder.isEmpty()) {
            builder.append("$seconds" + "秒")
        }
        return builder.toString()
    }

    /** 释放计时器  */
    fun resetCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /** 开始计时  */
    fun startTimer(totalSeconds: Long, listener: YzCountDownTimerListener?) {
        // Both the total duration and the tick interval are in milliseconds, so totalSeconds is
        // scaled by 1000 and ticks come 1000 ms apart.
        val timer = object : CountDownTimer(totalSeconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                L.d("xxx#totalSeconds:$millisUntilFinished")
                val formatSeconds = formatSeconds(millisUntilFinished)
                listener?.onTick(millisUntilFinished, formatSeconds)
            }

            override fun onFinish() {
                listener?.onFinish()
            }
        }
        countDownTimer = timer
        timer.start()
    }

}
