/*
 * Basic IAbilityEnv whose namespace defaults to empty and whose contextRef stays null until
 * withContext sets it.
 */
package com.alibaba.ability.env

import android.content.Context
import java.lang.ref.WeakReference

class AbilityEnv(override var businessID: String,
                 override var namespace: String = "") : IAbilityEnv {
    override var contextRef: WeakReference<Context>? = null
}
