/*
 * Holds per-call scene data: a caller object, a key map created on first use, a weakly held View
 * and an environment. The with* methods change this context in place and return it so calls can be
 * chained.
 */
package com.alibaba.ability.env

import android.view.View
import java.lang.ref.WeakReference

/**
 * 能力上下文，存储场景信息
 */
interface IAbilityContext {
    var userContext: Any?
    var userDataMap: MutableMap<String?, Any?>?
    var invokeViewRef: WeakReference<View>?
    val invokeView: View?
        get() = invokeViewRef?.get()
    var env: IAbilityEnv?

    val abilityEnv: IAbilityEnv
        get() {
            // Throws NullPointerException if env was never set.
            if (env != null) return env!!
            throw NullPointerException()
        }

    @Suppress("UNCHECKED_CAST")
    fun <T> getUserData(key: String): T? {
        // A missing key gives null; because T is erased, a wrong type shows up later at the
        // caller.
        return userDataMap?.get(key) as? T?
    }

    fun withUserData(key: String, data: Any): IAbilityContext {
        if (userDataMap == null) {
            userDataMap = mutableMapOf()
        }
        userDataMap!![key] = data
        return this
    }

    fun withInvokeView(view: View?): IAbilityContext {
        // A null view keeps the previous reference.
        if (view != null) {
            invokeViewRef = WeakReference(view)
        }
        return this
    }
}
