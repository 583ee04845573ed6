/*
 * Collects a log's fields as strings and commits them twice. They go out as a UT custom hit with
 * the chosen event id, and as a biz log through MetaLog with an action named from that id.
 */
package com.r2.diablo.sdk.metalog;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the fields of one log event.
 */
public class MetaLogBuilder {
    protected final Map<String, String> params = new HashMap<>();

    /** A null key is dropped; a null value is kept as an empty string. */
    public MetaLogBuilder add(String key, Object value) {
        if (key != null) {
            // Example: add("is_virtual_page", true) stores "true", and add("x", null) stores "".
            params.put(key, value == null ? "" : String.valueOf(value));
        }
        return this;
    }

    /**
     * Each entry goes through add, so null keys are dropped and null values become empty. A null
     * map adds nothing.
     */
    public MetaLogBuilder add(Map<String, String> data) {
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public MetaLogBuilder addSpmA(String spmA) {
        return add("spma", spmA);
    }

    public MetaLogBuilder addSpmD(String spmD) {
        return add("spmd", spmD);
    }

    public MetaLogBuilder isVirtualPage(boolean isVirtualPage) {
        return add("is_virtual_page", isVirtualPage);
    }

    public MetaLogBuilder addSpmB(String spmB) {
        return add("spmb", spmB);
    }

    public MetaLogBuilder addSpmC(String spmC) {
        return add("spmc", spmC);
    }

    /** Sends the log as a click on a widget (UT event 2101). */
    public void commitToWidgetClick() {
        commit(2101);
    }

    /** Sends the log as the exposure of a widget (UT event 2201). */
    public void commitToWidgetExpose() {
        commit(2201);
    }

    /** Sends the log as a custom event (UT event 19999). */
    public void commitToCustom() {
        commit(19999);
    }

    /** Sends the log as a developer event (UT event 65031). */
    public void commitToDeveloper() {
        commit(65031);
    }

    private void commit(int eventId) {
        // The hit's page is spmb and its first argument is spmc, both read from the fields; a
        // missing one is passed as null.
        UTAnalytics.getInstance().getDefaultTracker().send(
                new UTOriginalCustomHitBuilder(params.get("spmb"), eventId, params.get("spmc"), null, null, params).build());
        // 2101 maps to click, 2201 to show and 19999 to custom; anything else (65031 here) maps to
        // dev.
        String action = eventId == 2101 ? "click" : eventId == 2201 ? "show" : eventId == 19999 ? "custom" : "dev";
        // A copy, so fields added after commit don't reach the biz log.
        MetaLog.get().commitBizLog(action, new HashMap<>(params));
    }
}
