/*
 * Collects parameters in insertion order. On commit it wraps them as {"ac_action": action,
 * "ac_param": {...}} and hands the JSON text to its channel. The item can be committed again, and
 * each commit queues a separate log holding the parameters present at that moment.
 */
package com.r2.diablo.arch.component.diablolog;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One log of a DiabloLog channel: an action and its parameters, queued by {@link #commit()}. */
public class DiabloLogItem {
    private final DiabloLog mLog;
    private final String mAction;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    DiabloLogItem(DiabloLog log, String action) {
        mLog = log;
        mAction = action;
    }

    /** Adds the local time of the log ("lt", milliseconds since the epoch). */
    public DiabloLogItem addLt() {
        mParams.put("lt", String.valueOf(System.currentTimeMillis()));
        return this;
    }

    public DiabloLogItem add(String key, String value) {
        // A repeated key replaces its earlier value but keeps the position it first had in the
        // map.
        mParams.put(key, value);
        return this;
    }

    public DiabloLogItem add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    /** A null map adds nothing. */
    public DiabloLogItem add(Map<String, String> kv) {
        if (kv != null) {
            mParams.putAll(kv);
        }
        return this;
    }

    public void commit() {
        // The true argument makes fastjson keep key order, so ac_action is written before
        // ac_param.
        JSONObject json = new JSONObject(true);
        json.put("ac_action", mAction);
        // The parameters are copied, so adding to this item after commit does not change the
        // queued text.
        json.put("ac_param", new JSONObject(new LinkedHashMap<String, Object>(mParams)));
        mLog.commit(json.toJSONString());
    }
}
