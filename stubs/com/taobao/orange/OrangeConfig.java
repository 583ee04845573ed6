// Stand-in for Orange (remote config SDK). It keeps the configs of each namespace, as read from
// its source, and calls the namespace's listeners when a namespace's configs change. The source is
// the local stand-in server when the setting "orange.server" names its base URL (GET
// <base>/orange/configs), else the JSON file that "orange.configs" names (default
// stubs/data/orange/configs.json): {"<namespace>": {"<key>": value}}; a value that is no string
// is kept as its JSON text. init reads the source once; forceCheckUpdate reads it again.
package com.taobao.orange;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrangeConfig {
    private static final String TAG = "OrangeConfig";
    private static final OrangeConfig INSTANCE = new OrangeConfig();

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final Map<String, List<OConfigListener>> listeners = new ConcurrentHashMap<>();
    private final List<OCandidate> candidates = new CopyOnWriteArrayList<>();
    private volatile OConfig config;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    /** The first call reads the source; later ones are ignored, as the SDK inits once. */
    public synchronized void init(Context context, OConfig config) {
        if (this.config != null) {
            Log.w(TAG, "already inited");
            return;
        }
        this.config = config;
        forceCheckUpdate();
    }

    /** Reads the source again; each namespace whose configs changed is kept and its listeners called. */
    public synchronized void forceCheckUpdate() {
        Map<String, Map<String, String>> fetched = fetch();
        for (Map.Entry<String, Map<String, String>> entry : fetched.entrySet()) {
            if (entry.getValue().equals(configs.get(entry.getKey()))) {
                continue;
            }
            configs.put(entry.getKey(), entry.getValue());
            List<OConfigListener> list = listeners.get(entry.getKey());
            if (list != null) {
                for (OConfigListener listener : list) {
                    listener.onConfigUpdate(entry.getKey(), new HashMap<>(entry.getValue()));
                }
            }
        }
    }

    /** A copy of the namespace's configs, or null when none has arrived. */
    public Map<String, String> getConfigs(String namespace) {
        Map<String, String> map = namespace == null ? null : configs.get(namespace);
        return map == null ? null : new HashMap<>(map);
    }

    public String getConfig(String namespace, String key, String defaultVal) {
        Map<String, String> map = namespace == null ? null : configs.get(namespace);
        String value = map == null ? null : map.get(key);
        return value == null ? defaultVal : value;
    }

    /** append false replaces the namespace's listeners, true adds to them. */
    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        for (String namespace : namespaces) {
            List<OConfigListener> list = listeners.get(namespace);
            if (list == null || !append) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(namespace, list);
            }
            list.add(listener);
        }
    }

    public void addCandidate(OCandidate candidate) {
        candidates.add(candidate);
    }

    private Map<String, Map<String, String>> fetch() {
        Map<String, Map<String, String>> result = new HashMap<>();
        String text = null;
        try {
            String server = System.getProperty("orange.server");
            if (server != null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "/orange/configs").openConnection();
                try (InputStream in = connection.getInputStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                File file = new File(System.getProperty("orange.configs", "stubs/data/orange/configs.json"));
                if (file.isFile()) {
                    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "configs not read: " + e);
        }
        JSONObject all = text == null ? null : JSON.parseObject(text);
        if (all == null) {
            return result;
        }
        for (String namespace : all.keySet()) {
            JSONObject group = all.getJSONObject(namespace);
            Map<String, String> map = new HashMap<>();
            for (String key : group.keySet()) {
                Object value = group.get(key);
                map.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
            }
            result.put(namespace, map);
        }
        return result;
    }
}
