/*
 * Keeps a process-wide registry of app bundle modules in three static maps: bundle names to
 * AabApplication objects, module names to observer classes, and module names to observer instances
 * built on first use. Callers bind a class with bindModule. The first getAabModuleObserver, init
 * or sendModuleEvent for that name then instantiates the class, calls its onCreate and caches the
 * result. performOnCreate and performOnDestroy drive lifecycle callbacks on observers that are
 * already cached, and most methods hold the class monitor while touching the maps.
 */
package com.r2.diablo.middleware.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.extension.AABExtension;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AppBundleModules
 * init inject  , get injection observer ,send event in runtime
 */

public final class AabModules {

    private static final String TAG = "AabModules";
    /**
     * bundle name as key
     */
    private static final Map<String, AabApplication> bundleToInstanceMap
            = new LinkedHashMap<>();
    /**
     * module name as key
     */
    private static final Map<String, Class<? extends IAabModuleObserver>> injectionMap
            = new LinkedHashMap<>();
    /**
     * Cache of created observers, keyed like injectionMap; an entry appears only after instantiate
     * returns a non-null instance.
     */
    private static final Map<String, IAabModuleObserver> moduleToInstanceMap
            = new LinkedHashMap<>();


    public static <T extends IAabModuleObserver> void bindModule(String aabModuleName, String clazz) {
        try {
            // The class is loaded reflectively outside the lock; if it is missing, the error is
            // logged and no binding is recorded, so later lookups for this name return null.
            Class target = Class.forName(clazz);
            synchronized (AabModules.class) {
                injectionMap.put(aabModuleName, target);
            }
        } catch (ClassNotFoundException e) {
            SplitLog.e(TAG, "Class not found: " + clazz);
        }
    }


    public static <T extends IAabModuleObserver> void bindModule(String aabModuleName, Class<T> clazz) {
        synchronized (AabModules.class) {
            // Rebinding replaces the class, but an observer already cached under this name keeps
            // being returned by getAabModuleObserver until clear runs.
            injectionMap.put(aabModuleName, clazz);
        }
    }

    public static void init(String aabName) {
        // Forces eager creation and onCreate of the bound observer; the returned instance is
        // discarded.
        getAabModuleObserver(aabName);
    }


    public static synchronized void clear() {
        // Only empties the maps; no cached observer receives onDestroy here.
        bundleToInstanceMap.clear();
        injectionMap.clear();
        moduleToInstanceMap.clear();
    }


    /**
     * 传入模块名称,获取对应的模块观察者
     */
    public static <T extends IAabModuleObserver> T getAabModuleObserver(String aabModuleName) {
        synchronized (AabModules.class) {
            T instance = (T) moduleToInstanceMap.get(aabModuleName);
            if (instance == null) {
                synchronized (AabModules.class) {
                    // A missing binding or a failed construction yields null, which is not cached,
                    // so the next call tries to instantiate again.
                    instance = instantiate((Class<T>) injectionMap.get(aabModuleName));
                    if (instance != null) {
                        moduleToInstanceMap.put(aabModuleName, instance);
                    }
                }
            }
            return instance;
        }
    }

    /*
      创建Action观察者对象;
     */
    @SuppressWarnings("unchecked")
    private static <T extends IAabModuleObserver> T instantiate(Class<T> clazz) {
        T instance = null;
        try {
            if (clazz != null) {
                // If construction throws, null is returned; if onCreate throws, the exception is
                // logged and the constructed instance is still returned.
                instance = (T) clazz.newInstance();
                instance.onCreate();
            }
        } catch (Exception e) {
            SplitLog.e(TAG, "Error on instantiate()");
            SplitLog.e(TAG, String.valueOf(e.getMessage()));
        }
        return instance;
    }


    public static boolean isInstallBundle(String bundleName) {
        return bundleToInstanceMap.containsKey(bundleName);
    }


    public static void loadBundle(String bundleName, AabApplication aabApp) {
        // The first registration for a bundle name wins; later calls with the same name are
        // ignored and not forwarded to AABExtension.
        if (!bundleToInstanceMap.containsKey(bundleName)) {
            bundleToInstanceMap.put(bundleName, aabApp);
            AABExtension.getInstance().put(bundleName,aabApp);
        }
    }

    public static synchronized AabApplication getAabModule(String bundleName) {
        if (bundleToInstanceMap.containsKey(bundleName)) {
            return bundleToInstanceMap.get(bundleName);
        }
        return null;
    }

    public static void performOnCreate(String bundleName) {
        synchronized (AabModules.class) {
            // Looks up only the cached observer, so nothing happens unless the module was already
            // instantiated through init or getAabModuleObserver.
            IAabModuleObserver instance = moduleToInstanceMap.get(bundleName);
            // instantiate already calls onCreate, and the base onCreate sets isCreated, so this
            // branch runs only for an observer whose isCreated() still returns false.
            if (instance != null && !instance.isCreated()) {
                try {
                    instance.onCreate();
                } catch (Exception e) {
                    SplitLog.w(TAG, "Error on onCreate(), class: " + instance.getClass().getName());
                    SplitLog.e(TAG, "Error on onCreate(), class: ", e);
                }
                /**
                 * 创建bundle 后,如果当前有Activity存在,重新加载资源
                 */
                if (FrameworkFacade.getInstance().getEnvironment().getCurrentActivity() != null) {
                    SplitInstallHelper.resetResourcesFlag();
                    SplitInstallHelper.loadResources(FrameworkFacade.getInstance().getEnvironment().getCurrentActivity(),
                            FrameworkFacade.getInstance().getEnvironment().getCurrentActivity().getResources());
                }
            }
        }
    }


    public static void performOnDestroy(String bundleName) {
        synchronized (AabModules.class) {
            IAabModuleObserver instance = moduleToInstanceMap.get(bundleName);
            // Once the base onDestroy has set the flag, repeated calls for the same name do
            // nothing.
            if (instance != null && !instance.isDestroyed()) {
                try {
                    instance.onDestroy();
                } catch (Exception e) {
                    SplitLog.w(TAG, "Error on onCreate(), class: " + instance.getClass().getName());
                    SplitLog.w(TAG, "Error on onCreate()", e);
                }
            }
        }
    }


    public static void sendModuleEvent(String aabAction, String event, Bundle data, @NonNull IAabModuleHandleCallBack callBack) {
        // Goes through the lazy lookup, so the first event sent to a module may create its
        // observer.
        IAabModuleObserver observer = getAabModuleObserver(aabAction);
        if (observer != null) {
            observer.onEvent(event, data, callBack);
        } else {
            // A missing or unconstructible observer is reported through the callback with code -1
            // rather than by throwing.
            callBack.onFailed(-1, "Can not find bundle handle interface for action:" + aabAction + "#" + event);
        }
    }

}
