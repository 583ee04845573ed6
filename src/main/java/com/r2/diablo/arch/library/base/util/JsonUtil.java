/*
 * Converts between Java objects, JSON text, fastjson JSONObject and Android Bundle. The
 * deserialize methods share one pattern: empty input or a parse exception gives null, and the
 * exception is logged through L, so callers cannot tell bad text from no text. serialize handles
 * fastjson values, text and numbers directly, and toJSONString is just another name for it.
 * fromBundle and toBundle convert flat key-value pairs in each direction.
 */
package com.r2.diablo.arch.library.base.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.r2.diablo.arch.library.base.log.L;

import java.util.List;

/**
 * Description: Json 工具相关 </br>
 */

public class JsonUtil {

    /**
     * 把对象转变成Json串
     */
    public static String serialize(Object object) {
        // A null object yields a null string, not JSON text.
        if (object == null) {
            return null;
        }
        if (object instanceof JSON) {
            return ((JSON) object).toJSONString();
        } else if (object instanceof CharSequence || object instanceof Number) {
            return object.toString();
        }
        return JSON.toJSONString(object);
    }

    public static String toJSONString(Object object) {
        return serialize(object);
    }


    /**
     * Json串转变成对象
     */
    public static <T> T deserialize(String content, Class<T> type) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return JSON.parseObject(content, type);
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Json串转变成Collection对象
     */
    public static <T> List<T> deserializeList(String content, Class<T> type) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return JSON.parseArray(content, type);
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Json串转变成对象，type 为 {@link com.alibaba.fastjson.TypeReference}
     */
    public static <T> T deserialize(String content, TypeReference<T> type) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return JSON.parseObject(content, type);
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Bundle 转换成 Json
     */
    public static JSONObject fromBundle(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        JSONObject data = new JSONObject();
        for (String key : bundle.keySet()) {
            // Nested Bundles and null values are dropped, so a Bundle holding only those gives
            // null below rather than an empty object.
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                continue;
            }
            if (value == null) {
                continue;
            }
            data.put(key, value);
        }
        if (data.size() > 0) {
            return data;
        }
        return null;
    }

    /**
     * Json 转换成 Bundle
     */
    public static Bundle toBundle(JSONObject bundle) {
        if (bundle == null) {
            return null;
        }
        Bundle data = new Bundle();
        for (String key : bundle.keySet()) {
            // Every value is stored as a String, so a number 5 is read back from the Bundle as "5"
            // and the reader must parse it.
            data.putString(key, bundle.getString(key));
        }
        return data;
    }

    /**
     * 判断是否是Json
     */
    public static boolean isJson(String data) {
        try {
            // Any text that JSON.parse accepts without throwing counts as JSON, and the parsed
            // value is discarded.
            JSON.parse(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
