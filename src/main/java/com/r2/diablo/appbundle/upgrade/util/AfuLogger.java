/*
 * Thin logging wrapper that prefixes every message with the tag from UpgradeManager's singleton
 * and sends it to AfuLog at debug, warn or error level, applying printf-style arguments when
 * given.
 */
package com.r2.diablo.appbundle.upgrade.util;

import com.r2.diablo.appbundle.upgrade.UpgradeManager;

import alnevik.afu.core.log.AfuLog;

/**
 * 输出日志包装类
 */
public class AfuLogger {

    public static void d(String format, Object... args) {
        final StringBuilder builder = new StringBuilder();
        // The tag is prepended before formatting, so it becomes part of the format string that
        // String.format parses.
        builder.append(UpgradeManager.getInstance().getTag()).append(format);
        AfuLog.debug(formatMessage(builder.toString(), args));
    }

    public static void e(Object object) {
        final StringBuilder builder = new StringBuilder();
        builder.append(UpgradeManager.getInstance().getTag()).append(object == null ? "null" : object.toString());
        AfuLog.error(formatMessage(builder.toString()));
    }

    private static String formatMessage(String messageFormat, Object... args) {
        String msg = null;
        // A null format gives "" and no arguments returns the text unchanged, so a stray % is
        // harmless; a format that does not match its arguments also gives "" rather than throwing.
        if (messageFormat == null) {
            msg = "";
        } else if (args != null && args.length > 0) {
            try {
                msg = String.format(messageFormat, args);
            } catch (Exception e) {
                msg = "";
            }
        } else {
            msg = messageFormat;
        }
        return msg;
    }

    private static String generateLogStr(Object object) {
        final StringBuilder builder = new StringBuilder();
        builder.append(UpgradeManager.getInstance().getTag()).append(object == null ? "null" : object.toString());
        return builder.toString();
    }

    public static void w(Object object) {
        final StringBuilder builder = new StringBuilder();
        // Unlike e(Object), a null object is turned into the text "null" by StringBuilder itself.
        builder.append(UpgradeManager.getInstance().getTag()).append(object);
        AfuLog.warn(formatMessage(builder.toString()));
    }

    public static void e(String format, Object... args) {
        AfuLog.error(formatMessage(generateLogStr(format), args));
    }

    public static void w(String format, Object... args) {
        AfuLog.warn(formatMessage(generateLogStr(format), args));
    }
}
