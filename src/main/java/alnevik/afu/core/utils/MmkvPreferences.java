/*
 * Wraps MMKV stores behind a SharedPreferences-like API, keeping one wrapper per store ID in the
 * static instances map. Every constructor ends in init, which initializes MMKV once per process,
 * opens either the default store or a named store in single- or multi-process mode, and registers
 * the wrapper under its ID. The static factories return the registered wrapper for an ID or
 * construct one, which registers itself. Typed put and get methods then forward to the MMKV
 * handle, and importPreferences can copy a SharedPreferences file in once per wrapper.
 */
package alnevik.afu.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MmkvPreferences {

    private static final String                       DEFAULT_ID = "afu-mmkv-default";
    /**
     * Consulted by every factory, so the first wrapper made for an ID is returned later whatever
     * flags are passed: getInstance(ctx, "x", true) followed by getInstance(ctx, "x", false)
     * yields the same multi-process wrapper.
     */
    public static final  Map<String, MmkvPreferences> instances  = new HashMap<>();
    /**
     * Set only after MMKV.initialize returns, so if it throws, the next init call tries again.
     */
    public static        boolean                      initialized;
    private              MMKV                         mmkv;
    /**
     * Set only through getMigratingInstance; makes init call migrate as its last step.
     */
    private              boolean                      migrateOnInit;
    /**
     * Guards importPreferences so the copy runs at most once per wrapper.
     */
    private              volatile boolean             imported;
    private              String                       mmapId;
    /**
     * Chooses MULTI_PROCESS_MODE for named stores; the default store ignores it because init opens
     * that one with defaultMMKV.
     */
    private              boolean                      multiProcess;

    private MmkvPreferences(Context context, String mid, boolean multiProcess) {
        this.mmapId = mid;
        this.multiProcess = multiProcess;
        this.init(context);
    }

    private MmkvPreferences(Context context, String mid, boolean migrate, boolean multiProcess) {
        this.imported = false;
        this.mmapId = mid;
        this.migrateOnInit = migrate;
        this.multiProcess = multiProcess;
        this.init(context);
    }

    private MmkvPreferences(Context context) {
        this.imported = false;
        this.multiProcess = false;
        this.migrateOnInit = false;
        this.mmapId = DEFAULT_ID;

        this.init(context);
    }

    /**
     * Called by init when migrateOnInit is set; its body is empty, so it changes no data.
     */
    private void migrate() {
    }

    /**
     * Same lookup as getDefaultInstance: the cached default wrapper, or a new one that init
     * registers.
     */
    public static MmkvPreferences getDefault(Context context) {
        if (instances.containsKey(DEFAULT_ID)) {
            return instances.get(DEFAULT_ID);
        } else {
            MmkvPreferences pref = new MmkvPreferences(context);

            return pref;
        }
    }

    public static MmkvPreferences getInstance(Context context, String mid, boolean multiProcess) {
        if (instances.containsKey(mid)) {
            return instances.get(mid);
        } else {
            MmkvPreferences pref = new MmkvPreferences(context, mid, multiProcess);

            return pref;
        }
    }

    public static MmkvPreferences getDefaultInstance(Context context) {
        if (instances.containsKey(DEFAULT_ID)) {
            return instances.get(DEFAULT_ID);
        } else {
            MmkvPreferences pref = new MmkvPreferences(context);

            return pref;
        }
    }

    /**
     * Forwards to getInstance with multi-process mode on; no encryption key is passed to MMKV on
     * this path.
     */
    public static MmkvPreferences getEncryptedInstance(Context context, String mid) {
        return getInstance(context, mid, true);
    }

    public static MmkvPreferences getInstanceOrCreate(Context context, String mid, boolean multiProcess) {
        if (instances.containsKey(mid)) {
            return instances.get(mid);
        } else {
            MmkvPreferences pref = new MmkvPreferences(context, mid, multiProcess);

            return pref;
        }
    }

    /**
     * An ID already cached returns the existing wrapper, so migrate runs only when this call
     * creates it.
     */
    public static MmkvPreferences getMigratingInstance(Context context, String mid, boolean multiProcess) {
        if (instances.containsKey(mid)) {
            return instances.get(mid);
        } else {
            MmkvPreferences pref = new MmkvPreferences(context, mid, true, multiProcess);

            return pref;
        }
    }

    /**
     * Returns the key unchanged; every put, get and remove passes its key through here.
     */
    private String toKey(String key) {
        return key;
    }

    public void putParcelable(final String key, final Parcelable value) {
        mmkv.encode(toKey(key), value);
    }

    public void putBoolean(final String key, final Boolean value) {
        mmkv.encode(toKey(key), value);
    }

    public void putDouble(final String key, final Double value) {
        mmkv.encode(toKey(key), value);
    }

    public void putFloat(final String key, final Float value) {
        mmkv.encode(toKey(key), value);
    }

    public void putInt(final String key, final Integer value) {
        mmkv.encode(toKey(key), value);
    }

    public void putLong(final String key, final Long value) {
        mmkv.encode(toKey(key), value);
    }

    public void putString(final String key, final String value) {
        mmkv.encode(toKey(key), value);
    }

    public void putStringSet(final String key, final Set<String> value) {
        mmkv.encode(toKey(key), value);
    }

    public void remove(String key) {
        mmkv.remove(toKey(key));
    }

    public boolean contains(final String key) {
        return mmkv.containsKey(key);
    }

    /**
     * MMKV itself serves as the editor, so writes made through it go straight into the same store.
     */
    public SharedPreferences.Editor edit() {
        return mmkv.edit();
    }

    /**
     * A missing key gives MMKV's built-in default rather than a caller-chosen one; the Or variants
     * take the default explicitly.
     */
    public boolean getBoolean(final String key) {
        return mmkv.decodeBool(toKey(key));
    }

    public boolean getBooleanOr(final String key, final boolean defValue) {
        return mmkv.decodeBool(toKey(key), defValue);
    }

    public double getDouble(final String key) {
        return mmkv.decodeDouble(toKey(key));
    }

    public double getDoubleOr(final String key, final double defValue) {
        return mmkv.decodeDouble(toKey(key), defValue);
    }

    public double getFloat(final String key) {
        return mmkv.decodeFloat(toKey(key));
    }

    public float getFloatOr(final String key, final float defValue) {
        return mmkv.decodeFloat(toKey(key), defValue);
    }

    public int getInt(final String key) {
        return mmkv.decodeInt(toKey(key));
    }

    public int getIntOr(final String key, final int defValue) {
        return mmkv.decodeInt(toKey(key), defValue);
    }

    public long getLong(final String key) {
        return mmkv.decodeLong(toKey(key));
    }

    public long getLongOr(final String key, final long defValue) {
        return mmkv.decodeLong(toKey(key), defValue);
    }

    public <T extends Parcelable> T getParcelable(final String key, final Class<T> tClass) {
        return mmkv.decodeParcelable(toKey(key), tClass);
    }

    public <T extends Parcelable> T getParcelableOr(final String key, final Class<T> tClass, final T defValue) {
        return mmkv.decodeParcelable(toKey(key), tClass, defValue);
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    public Set<String> getStringSet(final String key) {
        return mmkv.decodeStringSet(toKey(key));
    }

    public String getString(final String key) {
        return mmkv.decodeString(toKey(key));
    }

    public String getStringOr(final String key, final String defValue) {
        return mmkv.decodeString(toKey(key), defValue);
    }

    /**
     * The flag is set before copying, so later calls do nothing even with a different
     * SharedPreferences, and a copy that throws is not retried.
     */
    public void importPreferences(SharedPreferences pref) {
        if (!imported) {
            imported = true;
            mmkv.importFromSharedPreferences(pref);
        }
    }

    public void init(Context context) {
        System.currentTimeMillis();

        try {
            if (!initialized) {
                // MMKV has to be initialized before defaultMMKV or mmkvWithID can open a store.
                MMKV.initialize(context);
                initialized = true;
            }
            if (!instances.containsKey(mmapId)) {
                if (mmapId.equals(DEFAULT_ID)) {
                    this.mmkv = MMKV.defaultMMKV();
                } else {
                    this.mmkv = MMKV.mmkvWithID(mmapId, multiProcess ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE);
                }
                instances.put(mmapId, this);
            }

            if (migrateOnInit) {
                migrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
