/*
 * Server status code and message, defaulting to 0 and empty; toString prints both.
 */
package com.r2.diablo.arch.mpass.base.net

import androidx.annotation.Keep

@Keep
class State {
    var code: Int = 0
    var msg: String = ""

    override fun toString(): String {
        return "net state code:" + code + " msg:" + msg
    }
}
