/*
 * Base Application for a dynamic module that, on creation, either reuses an engine found under its
 * bundle name or builds one itself. When building, it creates the engine through the subclass and
 * starts it with the install Bundle. It then registers the engine with DynamicLoadingSupport and
 * has AabModules load the bundle and bind the observer interface.
 */
package com.r2.diablo.middleware.core;

import android.app.Application;
import android.os.Bundle;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.DynamicLoadingSupport;
import com.r2.diablo.base.inject.Provider;
import com.r2.diablo.middleware.core.common.SplitLog;

/**
 * 描述:
 * <p>
 *     动态模块 Application
 * </p>
 *
 */
public abstract class AabApplication extends Application {
    private static final String TAG = "AabApplication";

    public AabBaseEngine engine;

    /**
     * 创建相对应的Engine
     */
    public abstract AabBaseEngine createAppBundleEngine(String bundleName);

    public abstract String getBundleName();

    public Bundle getInstallBundle() {
        return null;
    }

    public IAabModuleObserver getAabModuleObserver() {
        String bundleName = getBundleName();
        return AabModules.getAabModuleObserver(bundleName);
    }

    public abstract Class<? extends IAabModuleObserver> getAabModuleInterface();

    @Override
    public void onCreate() {
        super.onCreate();

        final String bundleName = getBundleName();

        // For an installed bundle the engine is fetched from DynamicLoadingSupport, and none of
        // the creation, registration or binding below runs.
        if(AabModules.isInstallBundle(bundleName)) {
            engine = DiablobaseApp.getInstance().get(DynamicLoadingSupport.class).get(bundleName, AabBaseEngine.class);
            SplitLog.d(TAG,"isInstallBundle:" + bundleName);
        }else if(engine == null) {
            engine = createAppBundleEngine(bundleName);

            Bundle bundle = getInstallBundle();
            // A subclass that returns null still gets onCreated with an empty Bundle, so engines
            // never receive null.
            if(bundle == null) {
                bundle = new Bundle();
            }
            engine.onCreated(bundle);
            engine.setInitialized(true);

            // The provider reads the field on each get, so it returns whatever engine holds at
            // that moment.
            Provider<AabBaseEngine> provider = new Provider<AabBaseEngine>() {
                @Override
                public AabBaseEngine get() {
                    return engine;
                }
            };
            DiablobaseApp.getInstance().get(DynamicLoadingSupport.class).registerDynamicComponent(bundleName, AabBaseEngine.class, provider);

            //加载bundle关联包名
            AabModules.loadBundle(bundleName, this);
            bindAabModules(bundleName);
        }
    }

    private void bindAabModules(String bundleName) {
        Class<? extends IAabModuleObserver> interfaceCls = getAabModuleInterface();
        // A null interface skips both bindModule and init for this bundle.
        if(interfaceCls != null) {
            AabModules.bindModule(bundleName, interfaceCls);
            AabModules.init(bundleName);
        }
    }
}
