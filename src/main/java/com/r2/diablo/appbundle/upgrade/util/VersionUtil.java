/*
 * Version helpers: a numeric comparison of dotted version strings and a mapping from Android API
 * level to a release label.
 */
package com.r2.diablo.appbundle.upgrade.util;

import android.text.TextUtils;

public class VersionUtil {
    /**
     * 比较版本的大小, 注意是逐个数字比较
     *
     * @param version1 版本1
     * @param version2 版本2
     * @return if version1=version2, return 0,
     * if version1>version2, return 1,
     * if version1<version2, return -1.
     */
    public static int versionCompareTo(String version1, String version2)
            throws IllegalArgumentException, NumberFormatException {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            throw new IllegalArgumentException("compare version can not be null.");
        }
        // Each side needs at least one dot, so "5" is rejected while "5.0" passes.
        if (!version1.contains(".") || !version2.contains(".")) {
            throw new IllegalArgumentException("version format error, version should contains '.'");
        }
        // Splits on a literal dot. Every part must parse as an int, so "1.2-beta" throws
        // NumberFormatException.
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int len = vals1.length > vals2.length ? vals2.length : vals1.length;
        // Compares numbers, not text: "1.10" against "1.9" gives 1 because 10 > 9.
        for (int i = 0; i < len; i++) {
            int val1 = Integer.parseInt(vals1[i]);
            int val2 = Integer.parseInt(vals2[i]);
            int temp = val1 >= val2 ? (val1 > val2 ? 1 : 0) : -1;
            if (temp == 0) {
                continue;
            }
            return temp;
        }
        // When the shared prefix is equal, the longer version is greater: "1.2" against "1.2.0"
        // returns -1.
        if (vals1.length < vals2.length) {
            return -1;
        } else if (vals1.length > vals2.length) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * sdk version 转换成安卓版本
     *
     * @param sdkVersion sdk version
     * @return 安卓版本
     */
    public static String sdkVersionTransformAndroidVersion(int sdkVersion) {
        // Only levels 21 to 30 get an exact label. Anything above 30 returns "11以上", and anything
        // below 21, including 20, returns "4.4以下".
        String systemVersion = "";
        switch (sdkVersion) {
            case 21:
                systemVersion = "5.0";
                break;
            case 22:
                systemVersion = "5.1";
                break;
            case 23:
                systemVersion = "6.0";
                break;
            case 24:
                systemVersion = "7.0";
                break;
            case 25:
                systemVersion = "7.1";
                break;
            case 26:
                systemVersion = "8.0";
                break;
            case 27:
                systemVersion = "8.1";
                break;
            case 28:
                systemVersion = "9.0";
                break;
            case 29:
                systemVersion = "10.0";
                break;
            case 30:
                systemVersion = "11";
                break;
            default:
                if (sdkVersion > 30) {
                    systemVersion = "11以上";
                } else {
                    systemVersion = "4.4以下";
                }
                break;
        }
        return systemVersion;
    }
}
