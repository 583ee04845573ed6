/*
 * Receives one event's key-value map from StatEvents when no reflective report method was found.
 */
package alnevik.afu.core.stat;

import java.util.Map;

public interface StatReporter {

    void report(Map<String, String> params);
}
