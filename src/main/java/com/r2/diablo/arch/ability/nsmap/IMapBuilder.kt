/*
 * Supplies a namespace's initial key-to-value map for NamespaceMapCenter.
 */
package com.r2.diablo.arch.ability.nsmap

interface IMapBuilder<out T> {
    fun buildMap(): Map<String, T>
}
