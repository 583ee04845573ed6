/*
 * Holds the settings for an OSS upload client. A static debug flag switches the OSS SDK's logging
 * on or off for every instance at once. Each instance keeps an app id and secret, connection
 * limits that are created on first read, and a directory mode. In the custom mode, a non-empty
 * directory list makes isSupportCustomDir return true, and that choice selects which credential
 * request is made.
 */
package com.r2.diablo.arch.component.oss.client.config;

import com.alibaba.sdk.android.oss.common.OSSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkOssConfig {
    /**
     * Static, so setDebug affects every SdkOssConfig and every caller of isDebugMode.
     */
    private static boolean DebugMode = false;

    public static final int DIR_TYPE_TEMP = 0;//oss随机目录
    public static final int DIR_TYPE_CUSTOM = 1;//oss自定义目录

    public static boolean isDebugMode() {
        return DebugMode;
    }

    public static void setDebug(boolean isDebug) {
        DebugMode = isDebug;
        if(isDebug){
            OSSLog.enableLog();
        }else {
            OSSLog.disableLog();
        }
    }

    public static class OssConnectConfig {
        /**
         * Both timeouts are 15 * 1000 = 15000, which reads as milliseconds.
         */
        public int connectTimeOut = 15 * 1000;
        public int socketTimeOut = 15 * 1000;
        public int maxConcurrentRequest = 5;
        public int maxRetry = 2;
    }

    private int dirType = DIR_TYPE_TEMP;//oss目录类型
    private List<String> dirs = new ArrayList<>();
    private String appId;
    private String appSerect;
    private OssConnectConfig clientConfig;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSerect() {
        return appSerect;
    }

    public void setAppSerect(String appSerect) {
        this.appSerect = appSerect;
    }

    /**
     * Creates and keeps a default OssConnectConfig on the first read, so this getter never returns
     * null.
     */
    public OssConnectConfig getConnectConfig() {
        if (clientConfig == null) {
            clientConfig = new OssConnectConfig();
        }
        return clientConfig;
    }

    /**
     * A null argument is ignored and the current settings are kept.
     */
    public void setConnectConfig(OssConnectConfig clientConfig) {
        if(clientConfig !=null) {
            this.clientConfig = clientConfig;
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it change the directories this config
     * uses.
     */
    public List<String> getDirList() {
        return dirs;
    }

    public int getDirType() {
        return dirType;
    }

    public boolean isSupportCustomDir() {
        return dirType == DIR_TYPE_CUSTOM && dirs.size() > 0;
    }

    /**
     * 设置oss目录类型
     */
    public void setDirType(int dirType, List<String> list) {
        // Any value other than 0 or 1 is logged and the method returns without changing either the
        // mode or the list.
        if (dirType != DIR_TYPE_TEMP && dirType != DIR_TYPE_CUSTOM) {
            OSSLog.logError("[setDirType]set dir type is error!value=" + dirType);
            return;
        }
        this.dirType = dirType;
        // In DIR_TYPE_TEMP, dirs is left as it was, but isSupportCustomDir then returns false. In
        // DIR_TYPE_CUSTOM with a null or empty list, the mode has already been set to custom, so
        // any earlier dirs stay in effect.
        if (dirType == DIR_TYPE_CUSTOM) {
            if (list != null && !list.isEmpty()) {
                // Empties dirs, then adds list.size() null slots, because Collections.copy needs a
                // destination at least as long as the source.
                dirs.clear();
                Collections.addAll(dirs, new String[list.size()]);
                Collections.copy(dirs, list);
            } else {
                OSSLog.logError("[setDirType]set dir type is DIR_TYPE_CUSTOM!dirs is empty");
            }
        }
    }
}
