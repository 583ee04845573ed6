/*
 * Holds typed values in memory through one process-wide instance. Keys are strings, or string
 * resource ids resolved through a Context. Every get and put asks PersistedAccess for the
 * container named by a type constant. Because each type has its own container, one key can hold
 * separate int, long, boolean, String, Bundle and Parcelable values. Most getters return a default
 * when the key is absent.
 */
package com.brivovia.pre.lib.persist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class PersistedObjs {
    /**
     * These names select the per-type container, so reads and writes of one type must use the same
     * name.
     */
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_BUNDLE = "bundle";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_PARCELABLE = "parcelable";
    private static final String TYPE_STRING = "String";
    /**
     * Created when the class loads and returned by getInstance, so every caller shares the same
     * containers.
     */
    private static PersistedObjs sPersistObjs = new PersistedObjs();
    /**
     * Raw type, so values come back as Object and each getter casts to its own type.
     */
    private PersistedAccess mPersistAcc = new PersistedAccess();

    public static PersistedObjs getInstance() {
        return sPersistObjs;
    }

    /**
     * The resource id is resolved to its string, so resource and literal keys share one key space.
     */
    public final int getInt(Context context, int id) {
        return getInt(context.getString(id));
    }

    public final int getInt(String key) {
        // An absent key yields 0, so a stored 0 and a missing entry look the same to callers.
        Integer value = (Integer) this.mPersistAcc.getValueInstance(TYPE_INT).getValue(key);
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    public final void putInt(Context context, int id, int value) {
        putInt(context.getString(id), value);
    }

    public final void putInt(String key, int value) {
        this.mPersistAcc.getValueInstance(TYPE_INT).putValue(key, Integer.valueOf(value));
    }

    public final long getLong(String key) {
        Long value = (Long) this.mPersistAcc.getValueInstance(TYPE_LONG).getValue(key);
        if (value == null) {
            return 0L;
        }
        return value.longValue();
    }

    public final void putLong(String key, long value) {
        this.mPersistAcc.getValueInstance(TYPE_LONG).putValue(key, Long.valueOf(value));
    }

    public final boolean getBoolean(Context context, int id, boolean defaultValue) {
        return getBoolean(context.getString(id), defaultValue);
    }

    public final boolean getBoolean(Context context, int id) {
        // Uses false as the default, so an absent key reads as false.
        return getBoolean(context, id, false);
    }

    public final boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        // The literal "boolean" equals TYPE_BOOLEAN, so this reads the same container that
        // putBoolean writes.
        Boolean b = (Boolean) this.mPersistAcc.getValueInstance("boolean").getValue(key);
        if (b == null) {
            return defaultValue;
        }
        return b.booleanValue();
    }

    public final void putBoolean(Context context, int id, boolean value) {
        putBoolean(context.getString(id), value);
    }

    public final void putBoolean(String key, boolean value) {
        this.mPersistAcc.getValueInstance("boolean").putValue(key, Boolean.valueOf(value));
    }

    public final String getString(Context context, int id) {
        return getString(context.getString(id));
    }

    public final String getString(String key) {
        // Returns "" for an absent key, so callers cannot tell an empty stored string from no
        // entry.
        String s = (String) this.mPersistAcc.getValueInstance(TYPE_STRING).getValue(key);
        if (s == null) {
            return "";
        }
        return s;
    }

    public final void putString(Context context, int id, String value) {
        putString(context.getString(id), value);
    }

    /**
     * PersistedValue ignores null values, so putString(key, null) leaves any earlier string in
     * place instead of clearing it.
     */
    public final void putString(String key, String value) {
        this.mPersistAcc.getValueInstance(TYPE_STRING).putValue(key, value);
    }

    public final Bundle getBundle(Context context, int id) {
        return getBundle(context.getString(id));
    }

    /**
     * On a miss, an empty Bundle is created and stored. Changes the caller makes to the returned
     * Bundle are then visible to later getBundle calls with the same key.
     */
    public final Bundle getBundle(String key) {
        PersistedValue persistedAcc = this.mPersistAcc.getValueInstance(TYPE_BUNDLE);
        Bundle bundle = (Bundle) persistedAcc.getValue(key);
        if (bundle == null) {
            bundle = new Bundle();
            persistedAcc.putValue(key, bundle);
        }
        return bundle;
    }

    public final void putBundle(Context context, int id, Bundle value) {
        putBundle(context.getString(id), value);
    }

    public final void putBundle(String key, Bundle value) {
        this.mPersistAcc.getValueInstance(TYPE_BUNDLE).putValue(key, value);
    }

    public final Parcelable getParcelable(Context context, int id) {
        return getParcelable(context.getString(id));
    }

    /**
     * Unlike the other getters, this returns null when nothing is stored.
     */
    public final Parcelable getParcelable(String key) {
        return (Parcelable) this.mPersistAcc.getValueInstance(TYPE_PARCELABLE).getValue(key);
    }

    public final void putParcelable(Context context, int id, Parcelable value) {
        putParcelable(context.getString(id), value);
    }

    public final void putParcelable(String key, Parcelable value) {
        this.mPersistAcc.getValueInstance(TYPE_PARCELABLE).putValue(key, value);
    }
}
