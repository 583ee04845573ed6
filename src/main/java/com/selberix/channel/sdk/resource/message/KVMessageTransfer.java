/*
 * Converts between a string map and UTF-8 bytes of newline-separated key!!=value lines. parse and
 * serialize use the same separators, so keys or values containing a newline or "!!=" do not
 * round-trip.
 */
package com.selberix.channel.sdk.resource.message;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class KVMessageTransfer implements MessageTransfer {

    @Override
    public Map<String, String> parse(byte[] bytes) {
        if (null == bytes || bytes.length <= 0) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();

        try {
            String content = new String(bytes, "UTF-8");
            String[] entries = content.split("\n");
            for (String entry : entries) {
                String[] kv = entry.split("!!=");
                // Lines that do not split into exactly two parts are skipped: "a!!=1!!=2" gives
                // three parts, and "k!!=" gives one because split drops trailing empty strings. A
                // repeated key keeps its last value.
                if (kv != null && kv.length == 2) {
                    map.put(kv[0], kv[1]);
                }
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return map;
    }

    @Override
    public byte[] serialize(Map<String, String> config) {
        if (config == null || config.isEmpty()) {
            return null;
        }

        int cursor = 0;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            builder.append(entry.getKey()).append("!!=").append(entry.getValue());
            // A newline goes between entries only, so {a=1, b=2} becomes "a!!=1\nb!!=2", in the
            // map's iteration order.
            if (cursor != config.size() - 1) {
                builder.append("\n");
            }
            cursor++;
        }

        try {
            return builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
