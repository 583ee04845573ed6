/*
 * Describes where an ability runs: a namespace, a business ID and a weakly held Context.
 */
package com.alibaba.ability.env

import android.content.Context
import java.lang.ref.WeakReference

/**
 * 能力环境
 */
interface IAbilityEnv {
    var namespace: String
    var businessID: String
    var contextRef: WeakReference<Context>?
    val context: Context?
        get() = contextRef?.get()

    /**
     * A null context is ignored and any earlier one is kept; returns this for chaining.
     */
    fun withContext(context: Context?): IAbilityEnv {
        if (context != null) {
            contextRef = WeakReference(context)
        }
        return this
    }
}
