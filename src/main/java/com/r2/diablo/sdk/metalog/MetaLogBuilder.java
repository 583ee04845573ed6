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
            params.put(key, value == null ? "" : String.valueOf(value));
        }
        return this;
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

    private void commit(int eventId) {
        UTAnalytics.getInstance().getDefaultTracker().send(
                new UTOriginalCustomHitBuilder(params.get("spmb"), eventId, params.get("spmc"), null, null, params).build());
    }
}
