/*
 * Builds a new map for each reported step of a call and passes it to the stat listener given at
 * construction. The keys are "api" and "step"; "trace_id" and "eagle_eye_trace_id" are added when
 * non-null, "dur" on request, and "error_code" and "error_msg" for errors. With a null listener,
 * every call returns before anything is built.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.stat.MtopRetrofitStatListener;

import java.util.HashMap;
import java.util.Map;

/** Hands each step of a call to the retrofit's stat listener as a map. */
public class MtopCallLogStat {
    private final MtopRetrofitStatListener listener;

    public MtopCallLogStat(MtopRetrofitStatListener listener) {
        this.listener = listener;
    }

    /** A step; with withDuration, "dur" is the time in ms since startTime. */
    public void statStep(String api, String traceId, String eagleEyeTraceId, String step, boolean withDuration, long startTime) {
        stat(api, traceId, eagleEyeTraceId, step, withDuration, startTime, null);
    }

    public void statErr(String api, String traceId, String eagleEyeTraceId, String step, String code, String msg,
                        boolean withDuration, long startTime) {
        // The error fields travel as the extra map and are merged after the standard keys.
        Map<String, String> map = new HashMap<>();
        map.put("error_code", code);
        map.put("error_msg", msg);
        stat(api, traceId, eagleEyeTraceId, step, withDuration, startTime, map);
    }

    private void stat(String api, String traceId, String eagleEyeTraceId, String step, boolean withDuration,
                      long startTime, Map<String, String> extra) {
        if (listener == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("api", api);
        map.put("step", step);
        // Null trace ids are left out, but api and step go in even when they are null.
        if (traceId != null) {
            map.put("trace_id", traceId);
        }
        if (eagleEyeTraceId != null) {
            map.put("eagle_eye_trace_id", eagleEyeTraceId);
        }
        if (withDuration) {
            // Measured against the wall clock: a startTime of 1000 and a current time of 1250 give
            // "dur" = "250".
            map.put("dur", String.valueOf(System.currentTimeMillis() - startTime));
        }
        if (extra != null) {
            // Extra keys are applied last, so they would replace a standard key of the same name.
            map.putAll(extra);
        }
        listener.onStat(map);
    }
}
