/*
 * Keeps a concurrent map from an original image URL to its replacement and looks URLs up in it,
 * falling back to the original.
 */
package com.r2.diablo.base.image;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The image URLs that an AB experiment replaces: each registered URL is loaded from its
 * experiment's URL instead.
 */
public class DiablobaseImageAbMapping {
    private final Map<String, String> mAbUrls = new ConcurrentHashMap<>();

    /**
     * The experiment's URL for originUrl, or originUrl when no experiment replaces it.
     */
    public String filterAbUrl(String originUrl) {
        // Also keeps null out of the map lookup, which ConcurrentHashMap would reject.
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        String abUrl = mAbUrls.get(originUrl);
        return TextUtils.isEmpty(abUrl) ? originUrl : abUrl;
    }

    /**
     * The experiment identifier of module shows abUrl where url was shown.
     */
    public void registerAbUrlFilter(String url, String module, String identifier, String abUrl) {
        // Empty URLs are skipped, and a second registration for the same url replaces the first.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(abUrl)) {
            mAbUrls.put(url, abUrl);
        }
    }
}
