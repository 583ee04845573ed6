/*
 * Builds two kinds of path strings: relative asset paths (the config, html, widget and res
 * folders, optionally with a channel subfolder) and absolute paths under the app's data directory.
 * Each call rebuilds every absolute path from Storage.getDataPath() plus the shared static main
 * folder name. setMainFolderName must therefore run first; until it does, those paths contain the
 * literal folder "unset". Nothing is cached, so a later rename takes effect on the next call.
 */
package com.brivovia.pre.utils.device;

import java.io.File;

public class PathUtil {
    /**
     * Channel subfolder used by the default asset paths. Where the separator is a slash, it gives
     * config/UC and res/UC.
     */
    public static final String DEFAULT_CHANNEL_DIR_NAME = "UC";

    /**
     * Static and mutable. getSdkDataPath reads it at call time, and so does every absolute path
     * getter below.
     */
    private static String MAIN_FLOADER_NAME = "unset";
    private static final String CONFIG = "config";
    private static final String HTML = "html";
    private static final String CONFIG_WIDGET = "widget";
    private static final String RES = "res";
    private static final String NATIVE = "lib";
    private static final String MODULES = "modules";
    private static final String CACHE = "cache";


    /**
     * The channel is appended as given. A null channel yields the segment "null", because
     * StringBuilder.append prints null that way.
     */
    public static String getAssetConfigPath(String channel) {
        return new StringBuilder().append(getAssetConfigPath()).append(File.separator)
                .append(channel).toString();
    }

    public static String getAssetConfigPath() {
        return CONFIG;
    }

    public static String getAssetHtmlPath() {
        return HTML;
    }

    public static String getAssetWidgetConfigPath() {
        return CONFIG_WIDGET;
    }

    public static String getAssetDefaultConfigPath() {
        return getAssetConfigPath(DEFAULT_CHANNEL_DIR_NAME);
    }

    public static String getAssetsResPath() {
        return RES;
    }

    public static String getAssetDefaultResPath() {
        return new StringBuilder().append(getAssetsResPath()).append(File.separator)
                .append(DEFAULT_CHANNEL_DIR_NAME).toString();
    }

    /**
     * Gives the same result as getDatabasePath. With data path /data/data/pkg and folder sdk, the
     * result is /data/data/pkg/sdk/db/ucgame_sdk.db.
     */
    public static String getSdDatabasePath() {
        return getSdkDataPath() +
                File.separator + "db" + File.separator + "ucgame_sdk.db";
    }

    public static String getDatabasePath() {
        return getSdkDataPath() +
                File.separator + "db" + File.separator + "ucgame_sdk.db";
    }

    public static String getMainFolderName() {
        return MAIN_FLOADER_NAME;
    }

    /**
     * No check is made, so the name flows straight into every absolute path. A null gives a "null"
     * segment and an empty name gives two separators in a row.
     */
    public static void setMainFolderName(String folderName) {
        PathUtil.MAIN_FLOADER_NAME = folderName;
    }

    public static String getSdkDataPath() {
        return new StringBuilder().append(Storage.getDataPath()).append(File.separator)
                .append(getMainFolderName()).toString();
    }

    public static String getNativePath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(NATIVE)
                .toString();
    }

    public static String getConfigPath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(CONFIG)
                .toString();
    }

    public static String getHtmlPath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(HTML)
                .toString();
    }

    public static String getModulesPath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(MODULES)
                .toString();
    }

    public static String getCachePath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(CACHE)
                .toString();
    }

    /**
     * Adds a subfolder under the cache path. For example, type img gives the SDK data path
     * followed by /cache/img.
     */
    public static String getCachePath(String type) {
        return new StringBuilder()
                .append(getSdkDataPath())
                .append(File.separator)
                .append(CACHE)
                .append(File.separator)
                .append(type)
                .toString();
    }

    public static String getResPath() {
        return new StringBuilder().append(getSdkDataPath()).append(File.separator).append(RES)
                .toString();
    }
}
