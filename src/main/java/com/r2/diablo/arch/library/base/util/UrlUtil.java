package com.r2.diablo.arch.library.base.util;

import android.text.TextUtils;

public class UrlUtil {
    /**
     * 给url添加参数
     * @param url
     * @param key
     * @param value
     * @return
     */
    public static String addParam(String url, String key, String value){
        // Empty url, key or value returns url unchanged. Key and value are inserted without
        // encoding.
        if(TextUtils.isEmpty(url)
                || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(value)){
            return url;
        }
        if (!url.contains("?")){
            return new StringBuilder(url).append('?').append(key).append('=').append(value).toString();
        }
        if (!url.contains("#")){
            return new StringBuilder(url).append('&').append(key).append('=').append(value).toString();
        }
        // When '#' follows '?', the pair goes before the fragment: "a?x=1#f" becomes
        // "a?x=1&k=v#f". When '#' comes first, the pair is appended at the end.
        int indexOfSpace = url.indexOf('#');
        if (indexOfSpace > url.indexOf('?')){
            String sp = url.substring(indexOfSpace);
            url = url.substring(0, indexOfSpace);
            return new StringBuilder(url).append('&').append(key).append('=').append(value).append(sp).toString();
        }
        return new StringBuilder(url).append('&').append(key).append('=').append(value).toString();
    }

    /**
     * The raw (undecoded) value of the first key=value pair with this key in the url's query, or
     * null when there is none. A key without '=' gives "".
     */
    public static String getParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }
        int[] query = queryRange(url);
        if (query == null) {
            return null;
        }
        for (String pair : url.substring(query[0], query[1]).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Sets the value of every key=value pair with this key in the url's query; a url without the
     * key comes back unchanged. The value is inserted without encoding, as in addParam.
     */
    public static String updateParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || value == null) {
            return url;
        }
        int[] query = queryRange(url);
        if (query == null) {
            return url;
        }
        String[] pairs = url.substring(query[0], query[1]).split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            if (key.equals(name)) {
                pairs[i] = key + '=' + value;
            }
        }
        return url.substring(0, query[0]) + TextUtils.join("&", pairs) + url.substring(query[1]);
    }

    /** Start and end of the query: after the first '?' up to the '#' that follows it, if any. */
    private static int[] queryRange(String url) {
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        int end = url.indexOf('#', start);
        return new int[]{start + 1, end < 0 ? url.length() : end};
    }

    /**
     * 判断是否是有效的http链接
     * @param url
     * @return
     */
    public static boolean isValidHttpUrl(String url){
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // Any exception from parsing counts as invalid.
        try {
            WebAddress webAddress = new WebAddress(url);
            if (!webAddress.isValid()) {
                return false;
            }
        } catch (Exception pe) {
            // Malformed URL
            return false;
        }
        return true;
    }
}
