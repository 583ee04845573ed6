package com.brivovia.pre.utils.math;

import android.os.Build;

import com.brivovia.pre.utils.base.Check;

/**
 * 提供一些安全的数字相关方法
 *
 */
public class NumberUtil {

    /**
     * Compares two int values numerically. The value returned is identical to
     * what would be returned by: Integer.valueOf(x).compareTo(Integer.valueOf
     * (y))
     *
     * @param lhs the first {@code int} to compare
     * @param rhs the second {@code int} to compare
     * @return the value {@code 0} if {@code lhs == rhs}; a value less than
     * {@code 0} if {@code lhs < rhs}; and a value greater than
     * {@code 0} if {@code lhs > rhs}
     * @see Comparable
     */
    public static int compare(int lhs, int rhs) {
        // Integer.compare is only available from API 19; older devices use the inline form, which
        // also returns -1, 0 or 1.
        if (Build.VERSION.SDK_INT < 19)
            return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
        else
            return Integer.compare(lhs, rhs);
    }

    /**
     * 将字符串转为一个double
     *
     * @param str       字符串
     * @param defaultVal 默认值
     * @return 如果不能解析则返回默认值
     */
    public static double toDouble(String str, double defaultVal) {
        try {
            defaultVal = Double.parseDouble(str);
        } catch (Exception e) {
            Check.d(e);
        }
        return defaultVal;
    }

    /**
     * 将字符串转为一个float
     *
     * @param str       字符串
     * @param defaultVal 默认值
     * @return 如果不能解析则返回默认值
     */
    public static float toFloat(String str, float defaultVal) {
        try {
            defaultVal = Float.parseFloat(str);
        } catch (Exception e) {
            Check.d(e);
        }
        return defaultVal;
    }

    /**
     * 将字符串转为一个int
     *
     * @param str       字符串
     * @param defaultVal 默认值
     * @return 如果不能解析则返回默认值
     */
    public static int toInt(String str, int defaultVal) {
        // Text out of int range also falls back to the default, e.g. toInt("3000000000", -1) gives
        // -1.
        try {
            defaultVal = Integer.parseInt(str);
        } catch (Exception e) {
            Check.d(e);
        }
        return defaultVal;
    }

    /**
     * 将字符串转为一个long
     *
     * @param str       字符串
     * @param defaultVal 默认值
     * @return 如果不能解析则返回默认值
     */
    public static long toLong(String str, long defaultVal) {
        // Only NumberFormatException is caught; Long.parseLong throws that for null too, so null
        // still yields the default.
        try {
            defaultVal = Long.parseLong(str);
        } catch (NumberFormatException e) {
            Check.d(e);
        }
        return defaultVal;
    }

    /**
     * Compares two long values numerically. The value returned is identical to
     * what would be returned by: Long.valueOf(x).compareTo(Long.valueOf(y))
     *
     * @param lhs the first {@code long} to compare
     * @param rhs the second {@code long} to compare
     * @return the value {@code 0} if {@code lhs == rhs}; a value less than
     * {@code 0} if {@code lhs < rhs}; and a value greater than
     * {@code 0} if {@code lhs > rhs}
     * @see Comparable
     */
    public static int compare(long lhs, long rhs) {
        if (Build.VERSION.SDK_INT < 19)
            return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
        else
            return Long.compare(lhs, rhs);
    }

    /**
     * Compares two {@code short} values numerically. The value returned is
     * identical to what would be returned by:
     * {@code ((Short)short1).compareTo((Short)short2)}.
     *
     * @param short1 the first {@code short} to compare
     * @param short2 the second {@code short} to compare
     * @return the value {@code 0} if {@code short1} is numerically equal to
     * {@code short2}; a value less than {@code 0} if
     * {@code short1} is numerically less than {@code short2};
     * and a value greater than {@code 0} if {@code short1} is
     * numerically greater than {@code short2}.
     * @see Comparable
     */
    public static int compare(short short1, short short2) {
        // Short.compare returns short1 - short2, not just -1, 0 or 1, so callers should test only
        // the sign.
        if (Build.VERSION.SDK_INT < 19)
            return short1 > short2 ? 1 : (short1 < short2 ? -1 : 0);
        else
            return Short.compare(short1, short2);
    }

    /**
     * @param boolean1
     * @param boolean2
     * @return Returns 0 if boolean1 and boolean2 are equal; returns 1 if boolean1 is true and boolean2 is false; return -1 if boolean1 is false and boolean2 is true.
     */
    public static int compare(boolean boolean1, boolean boolean2) {
        // false orders before true: compare(false, true) gives -1 on every API level.
        if (Build.VERSION.SDK_INT < 19)
            return boolean1 == boolean2 ? 0 : (boolean1 ? 1 : -1);
        else
            return Boolean.compare(boolean1, boolean2);
    }
}
