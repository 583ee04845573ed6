/*
 * Starts the framework once and exposes the configuration and environment it built. start runs on
 * the main thread: it stores the given config or a default one, creates an EnvironmentImpl with
 * the application context, and links a FragmentCenter to it in both directions. It then hands the
 * config's environment interceptor the environment and attaches an initialized NotificationCenter.
 * Before start, getConfig and getEnvironment return null and getContext returns null. The facade
 * also keeps a name-to-class registry of observer classes and forwards a stat delegate to the
 * StatManager service.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * @Description fragment framework facade,manage framework's lift cycle.
 */
public final class FrameworkFacade {

    private FrameworkConfig mFrameworkConfig;
    private Environment mEnvironment;
    private boolean mIsStarted;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed facade
     * to other threads.
     */
    private static volatile FrameworkFacade sInstance;
    private HashMap<String, Class<? extends DiabloGundamxObserver>> mExtGundamxObserverHashMap = new HashMap<>();

    private FrameworkFacade() {

    }

    /**
     * 检查framework启动过程是否在UI主线程
     */
    private static void checkThread() {
        // Reached only on the first start, because start returns earlier once already started.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Framework must be started in UI Thread");
        }
    }

    /**
     * Returns null before start instead of throwing, so callers must handle a missing context.
     */
    public static Context getContext() {
        if (!FrameworkFacade.getInstance().isStarted()) {
            return null;
        } else {
            return FrameworkFacade.getInstance().getEnvironment().getApplicationContext();
        }

    }


    /**
     * Framework Facade 单例入口
     */
    public static FrameworkFacade getInstance() {
        if (sInstance == null) {
            synchronized (FrameworkFacade.class) {
                if (sInstance == null) {
                    sInstance = new FrameworkFacade();
                }
            }
        }
        return sInstance;
    }

    /**
     * 更新配置信息
     */
    private void initFromConfig(FrameworkConfig config) {
        // A null config becomes a no-arg FrameworkConfig: all flags false, background color 0, no
        // interceptors.
        if (config == null) {
            this.mFrameworkConfig = new FrameworkConfig();
        } else {
            this.mFrameworkConfig = config;
        }
    }

    public FrameworkConfig getConfig() {
        return mFrameworkConfig;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public HashMap<String, Class<? extends DiabloGundamxObserver>> getExtGundamxObserveres() {
        return mExtGundamxObserverHashMap;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * The first class registered under a name wins; later registrations with the same name are
     * ignored, not replaced.
     */
    public void registerGundamxObserver(String gundamx_observer_name,
                                        Class<? extends DiabloGundamxObserver> observer_class) {
        // 尽量不要重复注册
        if (!mExtGundamxObserverHashMap.containsKey(gundamx_observer_name)) {
            mExtGundamxObserverHashMap.put(gundamx_observer_name, observer_class);
        }

    }

    /**
     * 更新Framework stat 模块实现
     * @param statDelegate stat delegate, More info {@link IStatDelegate}
     */
    public void setStat(IStatDelegate statDelegate) {
        // getService(StatManager.class) creates and caches the StatManager on first use, so this
        // works whether or not start has run.
        FrameworkService.getInstance().getService(StatManager.class).setStat(statDelegate);
    }

    /**
     *  Start the Framework
     * @param application application context
     * @param config Framework configuration needed when start
     */
    public void start(@NonNull Context application, FrameworkConfig config) {
        // The started check precedes the thread check, so a repeated start from any thread returns
        // quietly; the flag is set before wiring begins.
        if (mIsStarted) {
            return;
        }
        checkThread();
        mIsStarted = true;
        initFromConfig(config);

        // Env
        EnvironmentImpl environment = new EnvironmentImpl();
        mEnvironment = environment;
        environment.setApplicationContext(application);
        FragmentCenter fragmentCenter = new FragmentCenter();
        fragmentCenter.setEnv(environment);
        environment.setFragmentCenter(fragmentCenter);
        //inteceptor
        EnvironmentInterceptor inteceptor = mFrameworkConfig.getEnvironmentInterceptor();
        // The interceptor gets the environment before it is installed; a null interceptor is still
        // passed to setInterceptor.
        if (inteceptor != null) {
            inteceptor.setEnvironment(environment);
        }
        environment.setInterceptor(inteceptor);
        // notificationcenter
        NotificationCenter notificationCenter = new NotificationCenter();
        notificationCenter.init();
        environment.setNotificationCenter(notificationCenter);
    }
}
