/*
 * Reads the optional Bundle from initial and refresh intents; every other intent kind gives null.
 */
@file:JvmName("PageIntentKt")

package com.r2.diablo.arch.mpass.base.mvi.template

import android.os.Bundle

fun PageIntent.getArgs(): Bundle? {
    when(this){
        is PageIntent.InitialIntent -> {
            return this.args
        }
        is PageIntent.RefreshIntent -> {
            return this.args
        }
        else -> {
            return null
        }
    }
}
