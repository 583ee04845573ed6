/*
 * A lazily filled service registry keyed by name. getService(Class) maps a class to a name, and
 * getService(String) returns the cached instance or creates, caches and returns it. Only
 * StatManager maps to a name ("stat"); any other class yields null. Any name other than "stat"
 * throws RuntimeException on its first request.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import java.util.HashMap;

public class FrameworkService {
    /**
     * Cache of created services; an entry is added the first time its name is requested.
     */
    private HashMap<String, Object> mServices;
    // 缓存
    public static final String CACHE_SERVICE = "cache";
    // 安全
    public static final String SECURITY_SERVICE = "security";
    // 统计
    public static final String STAT_SERVICE = "stat";
    // 异常处理
    public static final String EXCEPTION_SERVICE = "exception";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed
     * registry.
     */
    private static volatile FrameworkService mInstance;

    private FrameworkService() {
        mServices = new HashMap<String, Object>();
    }

    public static FrameworkService getInstance() {
        if (mInstance == null) {
            synchronized (FrameworkService.class) {
                if (mInstance == null) {
                    mInstance = new FrameworkService();
                }
            }
        }
        return mInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        String name = getServiceName(clazz);
        if (name != null) {
            return (T) getService(name);
        }

        return null;
    }

    public String getServiceName(Class<?> clazz) {
        if (clazz == StatManager.class) {
            return STAT_SERVICE;
        } else {
            return null;
        }
    }

    /**
     * Example: the first getService("stat") creates a StatManager and stores it, and later calls
     * return that same instance. getService("cache") throws, because createServiceInstance only
     * knows "stat".
     */
    public Object getService(String name) {
        Object service = mServices.get(name);
        if (service == null) {
            service = createServiceInstance(name);
            mServices.put(name, service);
        }

        return service;
    }

    private Object createServiceInstance(String name) {
        if (STAT_SERVICE.equals(name)) {
            return new StatManager();
        } else {
            throw new RuntimeException("services name not available");
        }
    }
}
