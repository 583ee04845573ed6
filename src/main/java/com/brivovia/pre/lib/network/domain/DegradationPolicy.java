/*
 * Plain bean pairing an API name with an int policy code, both set through setters after the
 * no-argument constructor.
 */
package com.brivovia.pre.lib.network.domain;

/**
 * API相关的降级策略
 */
public class DegradationPolicy {
    private String apiName;
    private int policy;

    public DegradationPolicy() {
    }

    public String getApiName() {
        return apiName;
    }

    public int getPolicy() {
        return policy;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
}
