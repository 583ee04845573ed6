/*
 * Single-method callback for call statistics, delivered as one flat string-to-string map per step.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.stat;

import java.util.Map;

/** Receives each step of a call (keys api, step, dur, error_code, error_msg, trace ids). */
public interface MtopRetrofitStatListener {
    void onStat(Map<String, String> stat);
}
