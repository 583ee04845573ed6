/*
 * Holds the plugin player's network and buffering settings and flattens them into a name-to-value
 * map for the bridge.
 */
package com.norrirel.videoplayer.api.base;

import com.norrirel.videoplayer.api.util.MapBuilder;

import java.util.Map;

/** Network and buffering settings of the plugin player. */
public class UVideoPlayerConfig {

    public int networkTimeout;
    public int maxBufferDuration;
    public String referrer;

    /** The named arguments of the plugin's setConfig call. */
    public static Map<String, Object> toMap(UVideoPlayerConfig cfg) {
        // networkTimeout and maxBufferDuration go in as Integers and referrer goes in as it is,
        // possibly null; a null cfg throws NullPointerException.
        return new MapBuilder().put("networkTimeout", cfg.networkTimeout)
                .put("maxBufferDuration", cfg.maxBufferDuration).put("referrer", cfg.referrer).build();
    }
}
