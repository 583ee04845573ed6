/*
 * Process-wide holder for the IAbilityHub.
 */
package com.alibaba.ability.hub

object AbilityHubStorage {

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var abilityHub: IAbilityHub

}
