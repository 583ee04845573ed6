/*
 * In-memory registry shared by AabFramework, AABExtension, SplitLibraryLoaderHelper and the
 * installer. update parses a fastjson body into SplitInfo entries and version strings keyed by
 * split name, and the getters read them. Entries are only added or replaced, never removed, so a
 * name from an earlier update stays known.
 */
package com.r2.diablo.middleware.core.splitrequest.splitinfo;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The split info the app knows: {"splits":[{"splitName","url","size","applicationName",
 * "dependencies","targets","services"}]}; a url is taken relative to where the info came from.
 */
public final class SplitInfoManagerService {
    private static final SplitInfoManagerService INSTANCE = new SplitInfoManagerService();

    /**
     * Both maps use the same split names as keys and are written together in update.
     */
    private final Map<String, SplitInfo> splits = new ConcurrentHashMap<>();
    private final Map<String, String> versions = new ConcurrentHashMap<>();

    public static SplitInfoManagerService getInstance() {
        return INSTANCE;
    }

    /**
     * Adds or replaces the splits listed in json and returns their names; with no infoUrl the urls
     * must be absolute.
     */
    public List<String> update(String json, String infoUrl) throws Exception {
        // A body without "splits" gives a null array and throws at array.size(); AabFramework's
        // callers catch that exception.
        JSONArray array = JSON.parseObject(json).getJSONArray("splits");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject split = array.getJSONObject(i);
            String name = split.getString("splitName");
            // A relative "b.apk" resolved against an info url ending in "/a/info.json" becomes a
            // url ending in "/a/b.apk". With a null infoUrl, a relative value throws
            // MalformedURLException.
            URL url = infoUrl == null ? new URL(split.getString("url")) : new URL(new URL(infoUrl), split.getString("url"));
            // A missing "version" is stored as an empty string, so every known split appears in
            // the listing.
            versions.put(name, split.containsKey("version") ? split.getString("version") : "");
            // Entries are stored one at a time, so if a later element throws, the ones before it
            // in this body remain.
            splits.put(name, new SplitInfo(name, url.toString(),
                    split.getLongValue("size"), split.getString("applicationName"), list(split, "dependencies"),
                    list(split, "targets"), list(split, "services")));
            names.add(name);
        }
        return names;
    }

    private static List<String> list(JSONObject split, String key) {
        JSONArray array = split.getJSONArray(key);
        // A missing key gives an immutable empty list instead of null.
        return array == null ? Collections.<String>emptyList() : array.toJavaList(String.class);
    }

    public SplitInfoListing getAppCurrSplitInfo() {
        // Copies the versions map, so the listing is a snapshot of this moment.
        return new SplitInfoListing(new HashMap<>(versions));
    }

    public SplitInfo getSplitInfo(String name) {
        // A null name returns null instead of reaching ConcurrentHashMap.get, which rejects null
        // keys.
        return name == null ? null : splits.get(name);
    }

    public Collection<SplitInfo> getAllSplitInfos() {
        // A live view of the map's values, so it reflects later updates.
        return splits.values();
    }

    public Collection<SplitInfo> getSplitInfos(Context context, Collection<String> names) {
        List<SplitInfo> infos = new ArrayList<>();
        // Unknown names are skipped, so the result can be shorter than names.
        for (String name : names) {
            SplitInfo info = getSplitInfo(name);
            if (info != null) infos.add(info);
        }
        return infos;
    }
}
