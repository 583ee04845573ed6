/*
 * Immutable record of one AB answer: the key, its default, the value given out, and the AB test
 * and experiment ids. All are set once in the constructor, without null checks.
 */
package com.r2.diablo.base.config;

/** Published on the EventBus each time a remote config key is answered from an AB experiment. */
public class ConfigABHitEvent {
    private final String key;
    private final String defValue;
    private final String value;
    private final String abTestId;
    private final String abExpId;

    public ConfigABHitEvent(String key, String defValue, String value, String abTestId, String abExpId) {
        this.key = key;
        this.defValue = defValue;
        this.value = value;
        this.abTestId = abTestId;
        this.abExpId = abExpId;
    }

    public String getKey() {
        return key;
    }

    public String getDefValue() {
        return defValue;
    }

    public String getValue() {
        return value;
    }

    public String getAbTestId() {
        return abTestId;
    }

    public String getAbExpId() {
        return abExpId;
    }
}
