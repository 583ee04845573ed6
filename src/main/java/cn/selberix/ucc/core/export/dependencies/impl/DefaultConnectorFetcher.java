/*
 * Supplies the list of connection nodes a client can connect to. fetch first serves either a
 * one-time read of nodes cached in SharedPreferences or the in-memory list, which starts as one
 * built-in SSL node per environment type and can be replaced by a system property. It then starts
 * a network config request unless one is already running. A successful response replaces the
 * in-memory list in shuffled order and rewrites the cache, so later fetch calls and the next
 * instance see the network result. Two AtomicBooleans gate the one-time cache read and the single
 * concurrent request.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.connect.connectnode.NodeFetcher;
import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.net.NetRequestHelper;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultConnectorFetcher implements NodeFetcher {
    private static final String LOG_TAG = "DefaultConnectorFetcher";

    /**
     * PEM certificate attached to each built-in node; a node from the "ucc.node" override gets
     * none.
     */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" +
            "MIIDWDCCAkACCQCgko2kfhGh8zANBgkqhkiG9w0BAQsFADBuMQswCQYDVQQGEwJD\n" +
            "TjELMAkGA1UECAwCR0QxCzAJBgNVBAcMAkdaMQwwCgYDVQQKDANBTEkxDDAKBgNV\n" +
            "BAsMA0FMSTEpMCcGCSqGSIb3DQEJARYaeGl0YW5nLmt4dEBhbGliYWJhLWluYy5j\n" +
            "b20wHhcNMjAwMzEwMTQwNjU2WhcNMzAwMzA4MTQwNjU2WjBuMQswCQYDVQQGEwJD\n" +
            "TjELMAkGA1UECAwCR0QxCzAJBgNVBAcMAkdaMQwwCgYDVQQKDANBTEkxDDAKBgNV\n" +
            "BAsMA0FMSTEpMCcGCSqGSIb3DQEJARYaeGl0YW5nLmt4dEBhbGliYWJhLWluYy5j\n" +
            "b20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDAtxstH5KIhdgSOwdF\n" +
            "CSSbkxqKbVMzXkH50cH3UJwzlL0zVCdMtuXRVFAweNEWeEd8D8s4ieOv/GpnjXq5\n" +
            "uKaKQo/u+RqXasALJGSEhl4c+xC4DuesSoc7gbzb5B/DUHqi6iaSWtba0wUhrMkY\n" +
            "eCQ0fuiOuYX1ESexIAo8jmIIzeJ/SbjG9lG/1Rk3c1n22xzWGRHHaHOhj0KNJUe5\n" +
            "dI1eDgAVObzjxm2LGZ2w82MvQscrLO4frLRfVKgGjIZttcWDn2+a6vXukkuP4HG+\n" +
            "Ktun+pR3fxH/kw38Hn5xW6CVfYgdeAx7ypn697YefNCvAOSkzOzR2IilT3Ir79mC\n" +
            "MLm1AgMBAAEwDQYJKoZIhvcNAQELBQADggEBAJgvvU1Ams+LfYJ8+7i1t+8lULK6\n" +
            "EfsuCvRhqKSm1witSsOIygRtJaT2AoRbVuAoYdTjGXMA67VWqX8V6zzVn7nKbfrO\n" +
            "CUUTECplxVAuXbMudsbJHQQnyEq8J3H6Jju9k8y59CQyApSpNbsZfnSTIArcwwL0\n" +
            "MXgxO9Bb6vGgmh266c0NJIOuIBR2gTRlIS4WR+vy5EJSsTAG2L19EqAQKrtFc2iT\n" +
            "WpHXkSjz7JZE2YpM/axZ/FzGTNV2z0CxCCjE6LEY+E83N28NDf04nVgEAqka+F5I\n" +
            "YTnt6DnKVMHUMgMD1/reEoy/WDbstWxNgxQXakyHfbLgw2Bqz85Roml7v3c=\n" +
            "-----END CERTIFICATE-----";
    /**
     * Name of the SharedPreferences file that holds the cached node list under the key "data".
     */
    private static final String CACHE_TAG = "DefaultConnectorFetcher";

    private final EnvConfig environment;
    private final TraceReporter statTracker;

    /**
     * Base URL for the config request, chosen by environment type; the "ucc.config" system
     * property can override it at request time.
     */
    private final String configUrl;

    /**
     * Set once and never cleared, so the local cache is read at most once per instance.
     */
    private final AtomicBoolean localLoading = new AtomicBoolean(false);
    /**
     * True while a network request is in flight; both callback paths reset it, and fetch starts a
     * request only after setting it from false to true.
     */
    private final AtomicBoolean networkFetching = new AtomicBoolean(false);

    /**
     * Guarded by its own monitor for the copy in fetch and the replacement after a network fetch.
     */
    private final List<ConnectNode> connectors = new ArrayList<>();

    public DefaultConnectorFetcher(EnvConfig env, TraceReporter statTracker) {
        this.environment = env;
        this.statTracker = statTracker;

        // Each branch assigns the final configUrl exactly once; DAILY and PRE get their own host
        // and node, and any other env type falls to the default.
        switch (env.envType) {
            case DAILY: {
                configUrl = "http://config-dev.example";
                ConnectNode node = ConnectNode.fromUri(Uri.parse("ssl://203.0.113.10:8443"));
                node.setCertificate(CERTIFICATE);
                connectors.add(node);
                break;
            }
            case PRE: {
                configUrl = "https://config-pre.example";
                ConnectNode node = ConnectNode.fromUri(Uri.parse("ssl://203.0.113.11:8443"));
                node.setCertificate(CERTIFICATE);
                connectors.add(node);
                break;
            }
            default: {
                configUrl = "https://config.example";
                ConnectNode node = ConnectNode.fromUri(Uri.parse("ssl://203.0.113.12:8443"));
                node.setCertificate(CERTIFICATE);
                connectors.add(node);
                break;
            }
        }
        // The setting "ucc.node" replaces the built-in node (a local broker in runs and tests).
        String localNode = System.getProperty("ucc.node");
        // Only the built-in node is replaced; a later successful network fetch still overwrites
        // connectors.
        if (localNode != null) {
            connectors.clear();
            connectors.add(ConnectNode.fromUri(Uri.parse(localNode)));
        }
    }

    /**
     * Appends the query directly, so the given URL must already end with "?" or "&"; base plus
     * "/cs/app/config.list?" becomes "base/cs/app/config.list?appId=<appId>&ver=1.0&df=json".
     */
    private String appendAppId(String url) {
        return url + String.format("appId=%s&ver=1.0&df=json", environment.appId);
    }

    /*
     * 只在首次调用时读取本地缓存的connector，返回读取到的数量；未读取时返回-1
     */
    private int loadLocalConnectors(DataCallback2<List<ConnectNode>> callback) {
        // compareAndSet lets only the first caller read the cache, even with concurrent calls;
        // every later call returns -1 at once.
        if (localLoading.compareAndSet(false, true)) {
            LogDelegate.debug(LOG_TAG, "从本地读取connector");
            // A missing "data" entry or an empty JSON array falls through to return -1, so fetch
            // then serves the in-memory list.
            String json = environment.getSharedPreferences(environment.envType, CACHE_TAG, Context.MODE_PRIVATE).getString("data", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    if (array.length() > 0) {
                        List<ConnectNode> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i ++) {
                            JSONObject obj = array.optJSONObject(i);
                            // Non-object entries are skipped, so the count can be below
                            // array.length(); if all are skipped, the callback gets an empty list
                            // and 0 is returned, so fetch does not fall back to the in-memory
                            // list.
                            if (obj != null) {
                                list.add(ConnectNode.fromJson(obj));
                            }
                        }
                        if (callback != null) {
                            callback.onData2(list);
                        }
                        return list.size();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    private void fetchFromNetwork() {
        // The returned start time identifies this trace and goes to the matching end call in
        // whichever callback fires.
        long startTime = statTracker.startTraceWith("ucc", "fetch_connector_net_start", RecyclableMapImp.obtain().put2("ac_time", System.currentTimeMillis()));
        // The request body is an empty JSON object; all parameters travel in the query string
        // built by appendAppId.
        NetRequestHelper.getInstance2().postJson(environment.application, appendAppId(System.getProperty("ucc.config", configUrl) + "/cs/app/config.list?"), new JSONObject(), new DataCallback2<JSONObject>() {
            @Override
            public void onError2(int code, String errorMsg, Object... extendedParams) {
                LogDelegate.error(LOG_TAG, errorMsg);
                // Clearing the flag lets the next fetch retry the network; the in-memory list and
                // the cache stay as they were.
                networkFetching.compareAndSet(true, false);
                statTracker.endTraceWithError(startTime, "ucc", "fetch_connector_net_fail", code, errorMsg);
                LogDelegate.error(LOG_TAG, "获取connector失败 onError() called with: code = [%d], errorMsg = [%s]", code, errorMsg);
            }

            // Reads host.uccConnectorList as URI strings and gives each node the same top-level
            // certificate; if host or the list is missing, nothing is added.
            private void parseConnectors(List<ConnectNode> list, JSONObject data) {
                String certificate = data.optString("certificate");
                JSONObject subObj = data.optJSONObject("host");
                if (subObj != null) {
                    JSONArray array = subObj.optJSONArray("uccConnectorList");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i ++) {
                            ConnectNode node = ConnectNode.fromUri(Uri.parse(array.optString(i, "")));
                            node.setCertificate(certificate);
                            list.add(node);
                        }
                    }
                }
            }

            @Override
            public void onData2(JSONObject data) {
                List<ConnectNode> list = new ArrayList<>();
                parseConnectors(list, data);
                // Random order means different clients start with different nodes; a list of zero
                // or one node needs no shuffle.
                if (list.size() > 1) {
                    Collections.shuffle(list);
                }
                statTracker.finishTrace(startTime, "ucc", "fetch_connector_net_success", RecyclableMapImp.obtain().put2("count", list.size()));
                LogDelegate.debug(LOG_TAG, "获取connector成功");
                // Replaced even when the response held no nodes, so an empty result clears the
                // built-in or cached nodes for later fetch calls.
                synchronized (connectors) {
                    connectors.clear();
                    connectors.addAll(list);
                }
                JSONArray array = new JSONArray();
                for (ConnectNode node : list) {
                    array.put(ConnectNode.toJson(node));
                }
                // Persisting the shuffled list lets the next instance's first fetch use these
                // nodes; an empty list is stored as "[]", which loadLocalConnectors treats like no
                // cache.
                environment.getSharedPreferences(environment.envType, CACHE_TAG, Context.MODE_PRIVATE).edit().putString("data", array.toString()).apply();
                // The flag is reset last, so no new request can start while this result is still
                // being stored.
                networkFetching.compareAndSet(true, false);
            }
        });
    }

    @Override
    public void fetch(final DataCallback2<List<ConnectNode>> callback) {
        // This trace covers only the synchronous part; network timing is traced separately in
        // fetchFromNetwork.
        long startTime = statTracker.startTrace("ucc", "fetch_connector_start");
        // The callback may already have received cached nodes; -1 means it has not, so the
        // in-memory list is sent below, giving a non-null callback exactly one call per fetch.
        int localCount = loadLocalConnectors(callback);
        if (localCount == -1) {
            List<ConnectNode> list;
            synchronized (connectors) {
                // Copying under the lock gives the callback a snapshot that a concurrent network
                // result cannot change.
                list = new ArrayList<>(connectors);
            }
            statTracker.finishTrace(startTime, "ucc", "fetch_connector_success", RecyclableMapImp.obtain().put2("count", list.size()));
            if (callback != null) {
                callback.onData2(list);
            }
        } else {
            statTracker.finishTrace(startTime, "ucc", "fetch_connector_success", RecyclableMapImp.obtain().put2("count", localCount));
        }

        // Checked on every fetch after the callback has run; the network result only updates state
        // for later calls and never reaches this callback.
        if (networkFetching.compareAndSet(false, true)) {
            fetchFromNetwork();
        }
    }

}
