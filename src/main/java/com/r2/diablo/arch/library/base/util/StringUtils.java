/*
 * Text helpers: a UTF-8 round trip for strings, and readable formatting of byte sizes and of
 * counts in units of ten thousand, written as w.
 */
package com.r2.diablo.arch.library.base.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class StringUtils {

    private static final int ONE_KILOBYTE = 1024;

    private static final int ONE_MEGABYTE = ONE_KILOBYTE * 1024;

    private static final int ONE_GIGABYTE = ONE_MEGABYTE * 1024;

    public static final DecimalFormat TWO_DECIMAL_POINT_DF = new DecimalFormat("0.00");

    /**
     * Encodes the string to UTF-8 bytes and decodes them with the same charset; a null input
     * throws NullPointerException.
     */
    public static String unicodeToUTF8(String inStr) throws UnsupportedEncodingException {
        String ret = null;
        byte[] bytes = inStr.getBytes("utf-8");
        ret = new String(bytes, "utf-8");
        return ret;
    }

    /**
     * 将编码转换成 UTF8
     */
    public static String ensureUtf8Str(String str) {
        // Null or empty input returns an empty string without calling the conversion.
        String ta = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                ta = StringUtils.unicodeToUTF8(str);
            }
        } catch (UnsupportedEncodingException e) {
        }
        return ta;
    }

    /**
     * Picks the largest unit that does not exceed the size and keeps two decimals, e.g. 1536 gives
     * 1.50KB and 1048576 gives 1.00M. Below 1024 the count is printed as it is, and zero or a
     * negative size gives 0B.
     */
    public static String formatSizeInByte(long byteSize) {
        if (byteSize <= 0) {
            return "0B";
        }
        if (byteSize >= ONE_GIGABYTE) {
            return TWO_DECIMAL_POINT_DF.format(byteSize / (double) ONE_GIGABYTE) + "G";
        } else if (byteSize >= ONE_MEGABYTE) {
            return TWO_DECIMAL_POINT_DF.format(byteSize / (double) ONE_MEGABYTE) + "M";
        } else if (byteSize >= ONE_KILOBYTE) {
            return TWO_DECIMAL_POINT_DF.format(byteSize / (double) ONE_KILOBYTE) + "KB";
        } else {
            return byteSize + "B";
        }
    }

    /**
     * 把数字转换成多少w
     *
     * @return 单位w, 保留一位小数
     */
    public static String convertNum(long num) {
        // Numbers of ten thousand or more are divided by 10000 and shown with at most one decimal,
        // e.g. 12345 gives 1.2w and 10000 gives 1w; smaller positive numbers are printed
        // unchanged.
        DecimalFormat df = new DecimalFormat("#.#");
        if (num <= 0) {
            return "0";
        } else if (num < 10000) {
            return String.valueOf(num);
        }
        // 保留1位小数
        return df.format(1f * num / 10000) + "w";
    }
}
