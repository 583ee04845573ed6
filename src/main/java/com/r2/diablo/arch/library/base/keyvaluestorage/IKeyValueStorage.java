/*
 * Getters and putters are overloaded by value type, so the literal picks the method: get(key, 0)
 * is the int form and get(key, 0L) the long one.
 */
package com.r2.diablo.arch.library.base.keyvaluestorage;

import android.os.Parcelable;

/** Key-value storage that the framework reads through EnvironmentSettings. */
public interface IKeyValueStorage {
    boolean contains(String key);

    void remove(String key);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, float value);

    void put(String key, boolean value);

    void put(String key, String value);

    /**
     * Only the Parcelable put returns a boolean; the others return nothing.
     */
    boolean put(String key, Parcelable value);

    int get(String key, int defValue);

    long get(String key, long defValue);

    float get(String key, float defValue);

    boolean get(String key, boolean defValue);

    String get(String key, String defValue);

    <T extends Parcelable> T get(String key, Class<T> clazz, T defValue);
}
