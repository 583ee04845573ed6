/*
 * Wraps SharedPreferences with two shared instances. get() uses a file named after the full
 * process name, and main() uses one named after the part before the first colon, so each
 * sub-process gets its own file yet all processes can reach the main one. Every put or get opens
 * the file through getSharePreferences, which uses a context passed to with() for that one call
 * and otherwise the application context. put saves with apply and putImmediately with commit, and
 * the typed getters return the default on a type mismatch.
 */
package com.r2.diablo.arch.mpass.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.util.ProcessUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要是提供一个快速的存取SharePreference 中的变量
 * <p>
 * 新的存储模块，比如兼容多进程
 */
public class Prefs {

    /**
     * air按照业务模块多进程的方式来隔离，提供了两种缺省对象。但是如果需要进一步隔离，可以使用getProcessName
     */
    private static final Map<String, Prefs> sPrefsMap = new ConcurrentHashMap<>(2);
    /**
     * 现在按照多种key隔离获取sp，所以直接按照multi类型获取
     */
    public static final String MULTI = "multi";
    public static final String MAIN = "main";

    static {
        //非主进程使用prefs
        sPrefsMap.put(MULTI, new Prefs(ProcessUtils.getMyProcessName()));
        //主进程使用prefs
        sPrefsMap.put(MAIN, new Prefs(ProcessUtils.getMyProcessName().split(":")[0]));
    }

    /**
     * Example: in process "pkg:push", get() opens "pkg:push_prefs" while main() opens "pkg_prefs";
     * in the main process both names match, so both instances reach the same file.
     */
    public static Prefs get() {
        return sPrefsMap.get(MULTI);
    }

    public static Prefs main() {
        return sPrefsMap.get(MAIN);
    }

    /**
     * Public and mutable; each call builds the file name from whatever this holds at that moment.
     */
    public String mProcessName;

    /**
     * One-shot context shared by every caller of the static instances; the next
     * getSharePreferences call reads it and clears it.
     */
    private Context mWithContext;

    public Prefs(String processName) {
        mProcessName = processName;
    }

    public String getProcessName() {
        return mProcessName;
    }

    /**
     * Dispatches on the runtime type. Anything unmatched, including String, Double and null, is
     * stored with String.valueOf, so null becomes the string "null" and a Double can only be read
     * back by get(key, String). Sets are cast unchecked to Set<String> and stored as their string
     * form if putStringSet throws. apply writes to disk asynchronously.
     */
    public <T> void put(String key, T value) {
        SharedPreferences.Editor editor = getSharePreferences(getProcessName()).edit();
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            try {
                editor.putStringSet(key, (Set<String>) value);
            } catch (Throwable e) {
                editor.putString(key, String.valueOf(value));
            }
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Same type dispatch as put, but commit writes synchronously and blocks the caller until it is
     * done.
     */
    public <T> void putImmediately(String key, T value) {
        SharedPreferences.Editor editor = getSharePreferences(getProcessName()).edit();
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            try {
                editor.putStringSet(key, (Set<String>) value);
            } catch (Throwable e) {
                editor.putString(key, String.valueOf(value));
            }
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Returns this for chaining, as in Prefs.main().with(context).get(...); the context serves
     * only the next call.
     */
    public Prefs with(Context context) {
        this.mWithContext = context;
        return this;
    }

    /**
     * The overload follows the default's static type: get("env", 0) reads an int and get("env",
     * 0L) a long. A value stored under another type makes SharedPreferences throw
     * ClassCastException, which is caught, so an int 5 read through this method returns
     * defaultValue.
     */
    public long get(String key, long defaultValue) {
        SharedPreferences sp = getSharePreferences(getProcessName());
        try {
            return sp.getLong(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public int get(String key, int defaultValue) {
        SharedPreferences sp = getSharePreferences(getProcessName());
        try {
            return sp.getInt(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public String get(String key, String defaultValue) {
        SharedPreferences sp = getSharePreferences(getProcessName());
        try {
            return sp.getString(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public float get(String key, float defaultValue) {
        SharedPreferences sp = getSharePreferences(getProcessName());
        try {
            return sp.getFloat(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public boolean get(String key, boolean defaultValue) {
        SharedPreferences sp = getSharePreferences(getProcessName());
        try {
            return sp.getBoolean(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    private SharedPreferences getSharePreferences(String name) {
        // The file name is "<name>_prefs" in private mode; for example, processName "pkg" opens
        // "pkg_prefs".
        Context context = mWithContext == null ? DiablobaseApp.getInstance().getApplicationContext() : mWithContext;
        //现在用的都是静态的，所以用完一次直接清空，避免下次使用的时候用旧的
        mWithContext = null;
        return context.getSharedPreferences(String.format("%s_%s", name, "prefs"), Context.MODE_PRIVATE);
    }
}
