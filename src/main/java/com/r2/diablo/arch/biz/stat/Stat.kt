/*
 * Sends analytics events through MetaLog for the page whose spm b value is yzb. Page appear and
 * disappear go through MetaLog.get(). Button, countdown and monitoring events each build a fresh
 * MetaLogBuilder, set the spm c section (button, djs or tech), attach game_id and extra fields,
 * then commit as a widget expose or click. These companion functions keep no state, so they can be
 * called in any order.
 */
package com.r2.diablo.arch.biz.stat

import com.r2.diablo.arch.biz.env.EnvironmentInfo
import com.r2.diablo.sdk.metalog.MetaLog
import com.r2.diablo.sdk.metalog.MetaLogBuilder

class Stat {

    companion object {
        fun pageAppear() {
            MetaLog.get().pageAppear("yzb")
        }

        fun pageDisAppear() {
            // Like every event here, it sends the literal 3112663 as game_id rather than
            // EnvironmentInfo.gameId. game_name is null until it is set.
            MetaLog.get().pageDisAppear("yzb", hashMapOf(
                "game_id" to 3112663.toString(),
                "game_name" to EnvironmentInfo.gameName
            ))
        }

        fun statBtnExpose(btnName:String) {
            MetaLogBuilder()
                .addSpmB("yzb")
                .addSpmC("button")
                .add("game_id", 3112663).add("btn_name",btnName)
                .commitToWidgetExpose()
        }

        fun statBtnClick(btnName:String?) {
            MetaLogBuilder()
                .addSpmB("yzb")
                .addSpmC("button")
                .add("game_id", 3112663).add("btn_name",btnName)
                .commitToWidgetClick()
        }

        fun countDownTimerExpose(){
            MetaLogBuilder()
                .addSpmB("yzb")
                .addSpmC("djs")
                .add("game_id", 3112663)
                .commitToWidgetExpose()
        }

        fun statMonitorEvent(type: String?, k1: String?, k2: String?, k3: String?) {
            MetaLogBuilder()
                .addSpmB("yzb")
                .addSpmC("tech")
                .add("game_id", 3112663)
                .add("game_name", EnvironmentInfo.gameName)
                .add("item_type", type)
                .add("k1", k1)
                .add("k2", k2)
                .add("k3", k3)
                .commitToWidgetClick()
        }

        /**
         * Sends the error under dedicated keys and repeats type, code and message in k1 to k3. It
         * is committed as a click, like statMonitorEvent.
         */
        fun statMonitorError(type:String?,errCode:String?,errMsg:String?) {
            MetaLogBuilder()
                .addSpmB("yzb")
                .addSpmC("tech")
                .add("game_id", 3112663)
                .add("game_name", EnvironmentInfo.gameName)
                .add("item_type",type)
                .add("error_code",errCode)
                .add("error_msg",errMsg)
                .add("k1",type)
                .add("k2",errCode)
                .add("k3",errMsg)
                .commitToWidgetClick()
        }
    }

}
