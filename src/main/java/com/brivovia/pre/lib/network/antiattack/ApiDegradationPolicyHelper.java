/*
 * Maps API names to a ResponsePolicy in a static concurrent map. The map is filled from a list of
 * DegradationPolicy entries whose integer codes 0 to 4 select the policy. getApiPolicy returns
 * DEFAULT for an empty name or an unregistered one.
 */
package com.brivovia.pre.lib.network.antiattack;

import android.text.TextUtils;

import com.brivovia.pre.lib.network.domain.DegradationPolicy;
import com.brivovia.pre.lib.network.ok.ResponsePolicy;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * API降级策略
 *
 */
public class ApiDegradationPolicyHelper {
    /* 降级策略 */
    private static final int DEFAULT = 0;
    private static final int SKIP = 1;
    private static final int BLOCK = 2;
    private static final int RETRY = 3;
    private static final int FILL_CACHE = 4;

    /**
     * ConcurrentHashMap rejects null values, so initApiPolicy with a null policy and a non-empty
     * name throws NullPointerException.
     */
    private static ConcurrentHashMap<String, ResponsePolicy> lockedMap = new ConcurrentHashMap<>();

    public static ResponsePolicy getApiPolicy(String apiName) {
        if (TextUtils.isEmpty(apiName)) {
            return ResponsePolicy.DEFAULT;
        }
        // get is checked again after containsKey because another thread may change the map between
        // the two calls.
        if (lockedMap.containsKey(apiName)) {
            ResponsePolicy vPolicy = lockedMap.get(apiName);
            if (vPolicy != null) {
                return vPolicy;
            }
        }
        return ResponsePolicy.DEFAULT;
    }

    public static void initApiDegradationPolicy(List<DegradationPolicy> policies) {
        // policies must not be null. Codes outside 0 to 4 are skipped, and a later entry for the
        // same API name overwrites an earlier one.
        for (DegradationPolicy policy : policies) {
            switch (policy.getPolicy()) {
                case ApiDegradationPolicyHelper.DEFAULT:
                    initApiPolicy(policy.getApiName(), ResponsePolicy.DEFAULT);
                    break;
                case ApiDegradationPolicyHelper.SKIP:
                    initApiPolicy(policy.getApiName(), ResponsePolicy.SKIP);
                    break;
                case ApiDegradationPolicyHelper.BLOCK:
                    initApiPolicy(policy.getApiName(), ResponsePolicy.BLOCK);
                    break;
                case ApiDegradationPolicyHelper.RETRY:
                    initApiPolicy(policy.getApiName(), ResponsePolicy.RETRY);
                    break;
                case ApiDegradationPolicyHelper.FILL_CACHE:
                    initApiPolicy(policy.getApiName(), ResponsePolicy.FILL_CACHE);
                    break;
                default:
                    break;
            }
        }
    }

    public static void initApiPolicy(String apiName, ResponsePolicy policy) {
        // Empty or null names are ignored, and getApiPolicy also answers DEFAULT for them.
        if (TextUtils.isEmpty(apiName)) {
            return;
        }
        lockedMap.put(apiName, policy);
    }
}
