/*
 * A single callback that takes an event category, an action and a map of string arguments.
 */
package com.r2.diablo.base.data;

import java.util.Map;

/** Receives the data module's stat events (e.g. each mtop call step). */
public interface StatHelper {
    void statEv(String category, String action, Map<String, String> args);
}
