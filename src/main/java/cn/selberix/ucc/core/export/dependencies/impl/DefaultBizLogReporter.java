/*
 * Forwards stat events to IMBizLogBuilder as asynchronous commits tagged with the module, except a
 * fixed set of connection events, which are dropped. In both cases the parameter map is released
 * afterwards when it is non-null.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import cn.selberix.ucc.core.export.dependencies.StatReporter;
import cn.selberix.ucc.core.export.dependencies.impl.stat.IMBizLogBuilder;
import cn.selberix.ucc.tools.env.EnvConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultBizLogReporter implements StatReporter {
    private final EnvConfig environment;
    /**
     * Event names that are never logged; the set is unmodifiable, so it is fixed after
     * construction.
     */
    private final Set<String> ignoredEvents;

    public DefaultBizLogReporter(EnvConfig env) {
        environment = env;
        Set<String> ids = new HashSet<>();
        ids.add("net_connect");
        ids.add("net_disconnect");
        ids.add("delay_connect");
        ignoredEvents = Collections.unmodifiableSet(ids);
    }

    @Override
    public void reportEvent(String module, String event, ReleasableMap<String, Object> params) {
        // Both branches release a non-null params, so every path through reportEvent ends the
        // map's use.
        if (ignoredEvents.contains(event)) {
            if (params != null) {
                params.release();
            }
        } else {
            IMBizLogBuilder.createStat(environment, event)
                    .put2("module", module)
                    .putAll(params)
                    .commitAsync();
            // Release comes after putAll, so the map is still intact while the builder reads it.
            if (params != null) {
                params.release();
            }
        }
    }
}
