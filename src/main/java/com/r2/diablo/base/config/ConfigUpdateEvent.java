/*
 * Immutable; it carries only the namespace name, set once in the constructor and not checked for
 * null.
 */
package com.r2.diablo.base.config;

/** Published on the EventBus when the remote config of a namespace (section) was updated. */
public class ConfigUpdateEvent {
    private final String config;

    public ConfigUpdateEvent(String config) {
        this.config = config;
    }

    /** The updated namespace. */
    public String getConfig() {
        return config;
    }
}
