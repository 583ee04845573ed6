/*
 * Reads typed values from a Bundle and falls back to a default when the bundle is null, the key is
 * missing or the value cannot be converted. The numeric and boolean getters accept either the
 * native type or a String, which they parse. getString converts any non-null value with toString.
 * The two-argument overloads pass false, 0 or null as the default. The object getters catch any
 * Throwable from the Bundle, log it and return null.
 */
package com.r2.diablo.arch.library.base.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.log.L;

import java.io.Serializable;
import java.util.List;

public class BundleUtil {

    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                return bundle.getBundle(key);
            } catch (Throwable tr) {
                L.w(tr);
            }
        }
        return null;
    }

    public static float getFloat(Bundle bundle, String key) {
        return getFloat(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0);
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                return bundle.getParcelable(key);
            } catch (Throwable tr) {
                L.w(tr);
            }
        }
        return null;
    }

    public static <T extends Parcelable> List<T> getParcelableList(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                return bundle.getParcelableArrayList(key);
            } catch (Throwable tr) {
                L.w(tr);
            }
        }
        return null;
    }

    public static <T extends Serializable> T getSerializable(Bundle bundle, String key) {
        if (bundle != null) {
            try {
                // The unchecked cast is not checked here. A type mismatch shows up as a
                // ClassCastException at the caller's assignment, outside this try block.
                return (T) bundle.getSerializable(key);
            } catch (Throwable tr) {
                L.w(tr);
            }
        }
        return null;
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }


    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle != null) {
            // bundle.get returns the value whatever its type, which is what lets a String value
            // stand in for a boolean.
            Object obj = bundle.get(key);
            if (obj instanceof Boolean) {
                defaultValue = (Boolean) obj;
            } else if (obj instanceof String) {
                String value = (String) obj;
                // Matching ignores case, so "TRUE" and "False" both work. Any other string, such
                // as "1", keeps the default.
                if ("true".equals(value.toLowerCase())) {
                    defaultValue = true;
                } else if("false".equals(value.toLowerCase())) {
                    defaultValue = false;
                }
            }
        }
        return defaultValue;
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        if (bundle != null) {
            Object obj = bundle.get(key);
            // Any Number is accepted: an Integer 3 gives 3.0f, and a Double is rounded to float
            // precision.
            if (obj instanceof Number) {
                defaultValue = ((Number) obj).floatValue();
            } else if (obj instanceof String) {
                String value = (String) obj;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        defaultValue = Float.parseFloat(value);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return defaultValue;
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle != null) {
            Object obj = bundle.get(key);
            // Converting a Number truncates and can wrap: a Long 4294967297 gives 1, and a Double
            // 2.9 gives 2.
            if (obj instanceof Number) {
                defaultValue = ((Number) obj).intValue();
            } else if (obj instanceof String) {
                String value = (String) obj;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // A decimal string such as "2.5" fails parseInt and keeps the default,
                        // even though a Double 2.5 would give 2.
                        defaultValue = Integer.parseInt(value);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return defaultValue;
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle != null) {
            Object obj = bundle.get(key);
            if (obj instanceof Number) {
                defaultValue = ((Number) obj).longValue();
            } else if (obj instanceof String) {
                String value = (String) obj;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // parseLong rejects leading and trailing spaces, so " 7" keeps the
                        // default.
                        defaultValue = Long.parseLong(value);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return defaultValue;
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle != null) {
            Object obj = bundle.get(key);
            if (obj != null) {
                if (obj instanceof String) {
                    return (String) obj;
                } else {
                    // Values that are not strings are converted with toString, so an Integer 5
                    // gives "5". A missing key, or a key that maps to null, returns the default.
                    return obj.toString();
                }
            }
        }
        return defaultValue;
    }
}
