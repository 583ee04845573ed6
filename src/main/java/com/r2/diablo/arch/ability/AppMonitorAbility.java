/*
 * Three ability methods pass a page's params straight to AppMonitor and always finish with an
 * empty object. Absent keys reach AppMonitor as null, and the context argument is never used.
 */
package com.r2.diablo.arch.ability;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.AppMonitor;

/**
 * A page's AppMonitor commits: an alarm's success or failure, or a counter, of the params'
 * module and monitorPoint.
 */
public class AppMonitorAbility {

    public void alarmSuccess(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        AppMonitor.Alarm.commitSuccess(params.getString("module"), params.getString("monitorPoint"),
                params.getString("arg"));
        callback.finishCallback(new FinishResult(new JSONObject()));
    }

    public void alarmFail(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        // errorCode and errorMsg are read as strings, even when the page sent numbers.
        AppMonitor.Alarm.commitFail(params.getString("module"), params.getString("monitorPoint"),
                params.getString("arg"), params.getString("errorCode"), params.getString("errorMsg"));
        callback.finishCallback(new FinishResult(new JSONObject()));
    }

    public void counter(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        // getDoubleValue yields 0 for a missing value, so a counter sent without one commits 0.
        AppMonitor.Counter.commit(params.getString("module"), params.getString("monitorPoint"),
                params.getString("arg"), params.getDoubleValue("value"));
        callback.finishCallback(new FinishResult(new JSONObject()));
    }
}
