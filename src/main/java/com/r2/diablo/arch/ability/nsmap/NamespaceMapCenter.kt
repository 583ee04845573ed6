/*
 * Caches one key-to-value map per namespace, built lazily by instantiating the IMapBuilder class
 * registered with putMapBuilder. Lookups and put share that cache; release clears it but keeps the
 * builder classes, so maps are rebuilt on next access.
 */
package com.r2.diablo.arch.ability.nsmap

open class NamespaceMapCenter<T> {
    private val nsBuilderClsMap = linkedMapOf<String, Class<IMapBuilder<T>>>()
    private var objMap = linkedMapOf<String, MutableMap<String, T>>()
    operator fun get(key: String, namespace: String): T? {
        val mutableMap = getMap(namespace)
        return mutableMap?.get(key)
    }

    fun getMap(namespace: String): MutableMap<String, T>? {
        if (!objMap.containsKey(namespace)) {
            val clazz = nsBuilderClsMap[namespace]
            if (clazz != null) {
                try {
                    // Needs a no-arg constructor; if building throws, nothing is cached, getMap
                    // returns null and the next call tries again.
                    objMap[namespace] = clazz.newInstance().buildMap().toMutableMap()
                } catch (e: Exception) {
                }
            }
        }
        return objMap[namespace]
    }

    fun put(key: String, namespace: String, value: T) {
        // Without a builder, put starts a new map for this namespace.
        val mutableMap = getMap(namespace) ?: mutableMapOf()
        mutableMap[key] = value
        objMap[namespace] = mutableMap
    }

    fun putMapBuilder(namespace: String, map: Class<IMapBuilder<T>>) {
        nsBuilderClsMap[namespace] = map
    }

    fun release() {
        objMap = linkedMapOf()
    }

    fun release(namespace: String) {
        objMap.remove(namespace)
    }
}
