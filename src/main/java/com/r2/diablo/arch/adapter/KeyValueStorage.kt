/*
 * Implements IKeyValueStorage by forwarding each call to the DiablobaseLocalStorage default
 * instance, choosing the typed getter for each overload. Reads pass the caller's default value
 * through to the store.
 */
package com.r2.diablo.arch.adapter

import android.os.Parcelable
import com.r2.diablo.arch.library.base.keyvaluestorage.IKeyValueStorage
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage

class KeyValueStorage : IKeyValueStorage {

    /**
     * Each adapter keeps the store returned by getDefaultInstance when it is constructed.
     */
    private val mStorage: DiablobaseLocalStorage = DiablobaseLocalStorage.getDefaultInstance()

    override fun contains(key: String?) = mStorage.containsKey(key)

    override fun remove(key: String?) = mStorage.remove(key)

    override fun put(key: String?, value: Int) = mStorage.put(key, value)
    override fun get(key: String?, defaultValue: Int): Int = mStorage.getInteger(key, defaultValue)

    override fun put(key: String?, value: Long) = mStorage.put(key, value)
    override fun get(key: String?, defaultValue: Long): Long = mStorage.getLong(key, defaultValue)

    override fun put(key: String?, value: Float) = mStorage.put(key, value)
    override fun get(key: String?, defaultValue: Float): Float = mStorage.getFloat(key, defaultValue)

    override fun put(key: String?, value: Boolean) = mStorage.put(key, value)
    override fun get(key: String?, defaultValue: Boolean): Boolean = mStorage.getBool(key, defaultValue)

    override fun put(key: String?, value: String?) = mStorage.put(key, value)

    override fun get(key: String?, defaultValue: String?): String? = mStorage.getString(key, defaultValue)

    override fun <T : Parcelable?> get(s: String?, aClass: Class<T>?, t: T?) = mStorage.getParcelable(s, aClass, t)

    /**
     * The other put overloads return whatever the store's put returns; this one discards that
     * result and always returns true.
     */
    override fun put(s: String?, parcelable: Parcelable?): Boolean {
        mStorage.put(s, parcelable)
        return true
    }

}
