/*
 * Resolves an API interface class to one shared implementation by loading a companion class named
 * after the interface plus "$$AxisBinder". That class must implement AxisProvider so it can build
 * the instance. Each built instance is kept in a static map, so later lookups return the same
 * object. If the instance implements AxisLifecycle, its onCreate runs once with the stored context
 * before it is cached. init must run first, because loading uses the context's class loader. When
 * debug mode is off, load or build failures are reported through DiabloTechMonitor and printed,
 * and getService returns null.
 */
package com.r2.diablo.arch.componnent.axis;

import android.content.Context;

import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外暴露核心类 Axis#getService(Class<T> apiName), 由该方法返回 Api 的具体使用实例
 * <p>
 * 其中 apiName 为 Api接口类名.class
 *
 */
public class Axis {
    private static Context sContext;
    /**
     * Cache of built instances keyed by API class; getService only adds an entry when none exists,
     * so the first successful build is the one every later caller gets.
     */
    private static final Map<Class<?>, Object> sApiInstanceMap = new HashMap<>();
    private static final byte[] sLoadInstanceLock = new byte[0];
    private static boolean sDebug;

    /**
     * @return 返回 Api 和对应 Api 实例的映射关系
     */
    public static Map<Class<?>, Object> getApiInstanceMap() {
        return sApiInstanceMap;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 获得对应的服务实例
     * <p>
     * 服务实例，会在首次加载时，调用 AxisLifecycle#onCreate() 方法
     *
     * @param apiClass 业务注册的API类
     * @param <T>      api 的范型
     * @return 注册该 api 的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> apiClass) {
        if (apiClass == null) {
            throw new RuntimeException("apiName 不可为空");
        }

        String classPath = null;
        Object instance = null;

        // Unlocked fast path; the lookup is repeated under the lock so two threads that miss at
        // the same time build only one instance.
        instance = sApiInstanceMap.get(apiClass);

        if (instance == null) {
            synchronized (sLoadInstanceLock) {
                instance = sApiInstanceMap.get(apiClass);
                if (instance == null) {
                    // For example, com.x.Api maps to com.x.Api$$AxisBinder; Class.forName is told
                    // not to initialize the class, so its static initializers run only once
                    // newInstance is called.
                    classPath = apiClass.getCanonicalName() + "$$AxisBinder";
                    Object provider = null;
                    try {
                        Class<?> cls = Class.forName(classPath, false, sContext.getClassLoader());
                        provider = cls.newInstance();
                    } catch (ClassNotFoundException e) {
                        if (!sDebug) {
                            techMonitor(apiClass.getCanonicalName(), classPath, "newInstance", e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        if (!sDebug) {
                            techMonitor(apiClass.getCanonicalName(), classPath, "newInstance", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // A missing binder, or one that is not an AxisProvider, leaves instance null,
                    // so nothing is cached and the next call tries the load again.
                    if (provider instanceof AxisProvider) {
                        try {
                            instance = ((AxisProvider) provider).buildAxisPoint(apiClass);
                        } catch (Exception e) {
                            if (!sDebug) {
                                techMonitor(apiClass.getCanonicalName(), classPath, "buildAxisPoint", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        if (instance != null) {
                            // onCreate runs before the put, so the cache only holds instances
                            // whose onCreate has already been called.
                            if (instance instanceof AxisLifecycle) {
                                ((AxisLifecycle) instance).onCreate(sContext);
                            }
                            sApiInstanceMap.put(apiClass, instance);
                        }
                    }

                }
            }
        }
        return instance != null ? (T) instance : null;
    }

    /**
     * 初始化，设置上下文并关闭调试模式
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        sContext = context;
        sDebug = false;
    }

    public static void init(Context context, boolean debug) {
        sContext = context;
        sDebug = debug;
    }

    public static void setupService(Class<?> apiClass) {
        getService(apiClass);
    }

    private static void techMonitor(String apiClz, String binderClz, String method, String errorMsg) {
        Map<String, String> arg = new HashMap<>();
        arg.put("apiClz", apiClz);
        arg.put("binderClz", binderClz);
        arg.put("method", method);
        arg.put("errorMsg", errorMsg);
        DiabloTechMonitor.commit("axis", arg);
    }
}
