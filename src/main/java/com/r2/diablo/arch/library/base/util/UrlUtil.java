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
