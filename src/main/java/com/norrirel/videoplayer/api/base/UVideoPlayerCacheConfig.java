/*
 * Holds the plugin player's disk-cache settings as public fields and flattens them into a
 * name-to-value map for the bridge.
 */
package com.norrirel.videoplayer.api.base;

import com.norrirel.videoplayer.api.util.MapBuilder;

import java.util.Map;

/** Where and how much of a played stream the plugin player keeps on disk. */
public class UVideoPlayerCacheConfig {

    public boolean enable;
    public String cacheDir;
    public long maxSizeMB;

    /** The named arguments of the plugin's setCacheConfig call. */
    public static Map<String, Object> toMap(UVideoPlayerCacheConfig cfg) {
        // Primitive fields are boxed into the map, so maxSizeMB arrives as a Long and enable as a
        // Boolean; a null cfg throws NullPointerException.
        return new MapBuilder().put("enable", cfg.enable).put("cacheDir", cfg.cacheDir)
                .put("maxSizeMB", cfg.maxSizeMB).build();
    }
}
