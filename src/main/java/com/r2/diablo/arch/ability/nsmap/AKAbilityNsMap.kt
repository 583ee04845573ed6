/*
 * Singleton registry of AKIBuilderAbility objects, grouped by namespace.
 */
package com.r2.diablo.arch.ability.nsmap

import com.taobao.android.abilitykit.AKIBuilderAbility

object AKAbilityNsMap : NamespaceMapCenter<AKIBuilderAbility<Any>>()
