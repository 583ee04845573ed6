/*
 * Reports a named event for a module with a parameter map that also offers release().
 */
package cn.selberix.ucc.core.export.dependencies;

import java.util.Map;

public interface StatReporter {

    public interface ReleasableMap<K,V> extends Map<K,V> {
        public void release();
    }

    void reportEvent(String module, String event, ReleasableMap<String, Object> params);
}
