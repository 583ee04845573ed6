/*
 * Formats a float as a percent string; Locale.US keeps the decimal separator a dot whatever the
 * device language.
 */
package com.r2.diablo.base.downloader.utils;

import java.util.Locale;

/**
 * Text forms of download figures.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * A percentage (0–100) with two decimals, e.g. 42.5f → "42.50%".
     */
    public static String formatNumberInPercentTwoPd(float percent) {
        // The value is not clamped, so 120f gives "120.00%".
        return String.format(Locale.US, "%.2f%%", percent);
    }
}
