/*
 * Wraps one private SharedPreferences file per name. Each getInstance call builds a new wrapper,
 * while the Context returns the same preferences object for the same name within a process. Writes
 * go through edit().apply(), so a new value is visible at once and reaches disk later. Typed
 * getters turn a ClassCastException into the default. Parcelables travel as Base64 text through
 * the String put and getString.
 */
package com.r2.diablo.base.localstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;

/**
 * Named key-value stores of the app, kept on disk (SharedPreferences file of the same name) so
 * values survive restarts. {@link #getInstance()} is the default store, {@code getInstance(name)}
 * another one ("mg_sdk"). A value read with the wrong type gives the default. Parcelables are
 * stored as their parcel bytes and read back through the class's CREATOR.
 */
public class DiablobaseLocalStorage {
    public static final String DEFAULT_NAME = "diablobase_local_storage";

    private final SharedPreferences mPreferences;

    private DiablobaseLocalStorage(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static DiablobaseLocalStorage getInstance() {
        return getDefaultInstance();
    }

    public static DiablobaseLocalStorage getDefaultInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /** Needs the default DiablobaseApp (its application context). */
    public static DiablobaseLocalStorage getInstance(String name) {
        return new DiablobaseLocalStorage(DiablobaseApp.getInstance().getApplicationContext(), name);
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        // apply does not wait for the disk write and reports no failure.
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Storing a key with another type replaces the old value, and the old type's getter then
     * returns its default.
     */
    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    /** A null value removes the key. */
    public void put(String key, Parcelable value) {
        if (value == null) {
            remove(key);
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // NO_WRAP keeps the text on one line; getParcelable decodes with the same flag.
            put(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            // Recycled in finally, so the pooled parcel goes back even when writeToParcel throws.
            parcel.recycle();
        }
    }

    public String getString(String key) {
        // A missing key gives null.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        try {
            return mPreferences.getString(key, defValue);
        } catch (ClassCastException e) {
            L.w(e);
            return defValue;
        }
    }

    public boolean getBool(String key, boolean defValue) {
        try {
            return mPreferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            L.w(e);
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return mPreferences.getLong(key, defValue);
        } catch (ClassCastException e) {
            L.w(e);
            return defValue;
        }
    }

    public int getInteger(String key, int defValue) {
        try {
            return mPreferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            L.w(e);
            return defValue;
        }
    }

    public float getFloat(String key, float defValue) {
        try {
            return mPreferences.getFloat(key, defValue);
        } catch (ClassCastException e) {
            L.w(e);
            return defValue;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key, Class<T> clazz, T defValue) {
        String encoded = getString(key, null);
        // A missing key or a null class gives the default without touching a parcel.
        if (encoded == null || clazz == null) {
            return defValue;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so reading must start again from 0.
            parcel.setDataPosition(0);
            // Reads the class's public static CREATOR field by reflection; a class without one
            // throws NoSuchFieldException and the default is returned.
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) clazz.getField("CREATOR").get(null);
            T value = creator.createFromParcel(parcel);
            return value != null ? value : defValue;
        } catch (Exception e) {
            L.w(e);
            return defValue;
        } finally {
            parcel.recycle();
        }
    }
}
