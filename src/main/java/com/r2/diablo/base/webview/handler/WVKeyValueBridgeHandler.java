/*
 * Gives page script two string key-value stores through the "keyvalue" bridge channel. The cache
 * store is a JSON object loaded lazily from the shared key-value storage under one key and written
 * back in full after every change, so it outlives the process. The session store is an in-memory
 * map that lasts only as long as this handler instance. All access goes through synchronized
 * methods, so the shared map and cached JSON are guarded by the handler's monitor.
 */
package com.r2.diablo.base.webview.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.webview.IWVBridgeSource;

import java.util.HashMap;

/**
 * 键值对存储
 */
public class WVKeyValueBridgeHandler extends BaseBridgeHandler {
    private static final String HANDLER_NAME = "keyvalue";

    /**
     * Lives only in memory, so session values are gone once the handler instance is discarded.
     */
    private final HashMap<String, String> mSessionMap = new HashMap<String, String>();
    private static final String SP_KEY = "bridge_key_value_cache_map";
    /**
     * Stays null until ensureCache runs; every cache access calls ensureCache first, so the field
     * is non-null after that.
     */
    private JSONObject mCacheJson;

    public WVKeyValueBridgeHandler() {
        super(new Builder().setHandleName(HANDLER_NAME)
                .addMethod("setCache")
                .addMethod("getCache")
                .addMethod("setSession")
                .addMethod("getSession")
                .setInnerObserver(true));
    }

    /*工具方法*/
    private synchronized void ensureCache() {
        // Loads the stored JSON only once. If it is missing, empty or fails to parse, the field
        // falls back to an empty object, so a corrupt stored value is replaced the next time the
        // cache is saved.
        if (mCacheJson == null) {
            String cache = EnvironmentSettings.getInstance().getKeyValueStorage().get(SP_KEY, null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    mCacheJson = JSON.parseObject(cache);
                } catch (JSONException e) {
                    L.w( e);
                }
            }
            if (mCacheJson == null) {
                mCacheJson = new JSONObject();
            }
        }
    }

    /**
     * An empty key or a missing entry both return "". With clear set, the entry is removed and
     * persisted right away, which makes the read a one-time read.
     */
    private synchronized String getCache(String key, boolean clear) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        ensureCache();
        if (mCacheJson.containsKey(key)) {
            String result = mCacheJson.getString(key);
            if (clear) {
                mCacheJson.remove(key);
                saveCacheToSP();
            }
            return result;
        }
        return "";
    }

    /**
     * Works like getCache but never touches storage; removing an entry only changes memory.
     */
    private synchronized String getSession(String key, boolean clear) {
        if (TextUtils.isEmpty(key) || !mSessionMap.containsKey(key)) {
            return "";
        }
        String result = mSessionMap.get(key);
        if (clear) {
            mSessionMap.remove(key);
        }
        return result;
    }

    /**
     * The whole cache is rewritten as one JSON string on each save, not only the changed entry.
     */
    private synchronized void saveCacheToSP() {
        if (mCacheJson != null) {
            EnvironmentSettings.getInstance().getKeyValueStorage().put(SP_KEY, mCacheJson.toJSONString());
        }
    }

    /**
     * Sets an entry in memory and then saves it, so a later process start sees the new value.
     */
    private synchronized String setCache(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return "false";
        }
        ensureCache();
        mCacheJson.put(key, value);
        saveCacheToSP();
        return "true";
    }

    private synchronized String setSession(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return "false";
        }
        mSessionMap.put(key, value);
        return "true";
    }

    /**
     * The "clearCache" flag is treated as false when absent, and it applies to both getCache and
     * getSession. Unknown method names return null.
     */
    @Override
    public String handleSync(@NonNull IWVBridgeSource source, String name,
            JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        L.d("DiabloWVApi=>" + name + "," + jsonObject.toJSONString());
        String ret = null;
        String key = jsonObject.getString("key");
        String value = jsonObject.getString("value");
        boolean clear = jsonObject.getBooleanValue("clearCache");
        if ("getCache".equals(name)) {
            ret = getCache(key, clear);
        } else if ("setCache".equals(name)) {
            ret = setCache(key, value);
        } else if ("getSession".equals(name)) {
            ret = getSession(key, clear);
        } else if ("setSession".equals(name)) {
            ret = setSession(key, value);
        }
        return ret;
    }
 }
