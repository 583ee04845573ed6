/*
 * Entry points for reaching code inside dynamic feature splits. init wires up the navigation
 * interceptor, the JavaScript bridge and an install-event listener, and each call registers a new
 * forever observer, so it belongs in one-time startup. The getAppBundle overloads return a split's
 * AabApplication, either only when it is already installed or by installing first and reporting
 * through AabModulesLoadCallBack. getAppBundleService maps a service interface to the split that
 * declares it and asks that split's observer for an implementation. Services outside any split
 * fall back to Axis.
 */
package com.r2.diablo.appbundle;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.axis.Axis;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.eventbus.DiablobaseEventBus;
import com.r2.diablo.middleware.core.AabApplication;
import com.r2.diablo.middleware.core.AabModules;
import com.r2.diablo.middleware.core.AabModulesLoadCallBack;
import com.r2.diablo.middleware.core.IAabModuleObserver;
import com.r2.diablo.middleware.core.IAppBundleService;
import com.r2.diablo.middleware.core.splitload.SplitLibraryLoaderHelper;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent;
import com.r2.diablo.middleware.installer.DynamicFeatureUtils;

public class AppBundleNavigation {
    public static final String TAG = "AabNav";

    /**
     * 获取对应的Application
     * @param bundleName
     * @return
     */
    public static AabApplication getAppBundle(@NonNull String bundleName) {
        if (DynamicFeatureUtils.isInstallFeature(bundleName)) {
            AabApplication aabApplication = AabModules.getAabModule(bundleName);
            return aabApplication;
        }
        return null;
    }

    /**
     * 1、判断是否已下载 ：已下载直接调用
     * 2、判断是否已调用 ：已调用直接调用
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T extends IAppBundleService> T getAppBundleService(Class<T> clazz) {
        String splitName = getBundleNameByService(clazz.getName());
        if (!TextUtils.isEmpty(splitName)) {//目标类属于Feature
            if (DynamicFeatureUtils.isInstallFeature(splitName)) { //判断是否已下载
                AabApplication application = AabModules.getAabModule(splitName);
                if (application != null) { //判断是否已调用
                    L.d(TAG + "==>Nav to isInstallFeature=true");
                    IAabModuleObserver applicationObserver = AabModules.getAabModuleObserver(splitName);
                    if (applicationObserver != null) { //向调用者返回结果
                        return applicationObserver.getAppBundleService(clazz);
                    }
                }
            }
        } else { //目标类不属于Feature
            return Axis.getService(clazz);
        }

        return null;
    }

    /**
     * An empty string, not null, marks a service that no split declares, and that is what sends
     * getAppBundleService to Axis.
     */
    private static String getBundleNameByService(String target) {
        SplitInfo info = SplitLibraryLoaderHelper.findSplitInfoByAppBundleService(DiablobaseApp.getInstance().getApplicationContext(), target);
        if (info != null) {
            return info.getSplitName();
        } else {
            Log.e(TAG, "==>Axis to can not find Bundle with service " + target);
            return "";
        }
    }

    /**
     * 注册AabNav等模块
     */
    public static void init() {
        Navigation.addInterceptor(new AabNavigationCheckInterceptor());
        AppBundleJsBridge.register();

        // The listener only logs. It is added with observeForever and never removed, so every call
        // to init adds another one.
        DiablobaseEventBus.getInstance().getLiveDataObservable("diablo_app_bundle_installer_key", DynamicFeatureInstallerEvent.class)
                .observeForever(new Observer<DynamicFeatureInstallerEvent>() {
                    @Override
                    public void onChanged(DynamicFeatureInstallerEvent dynamicFeatureInstallerEvent) {
                        if (dynamicFeatureInstallerEvent.isSuccess()) {
                            L.e("AppBundle拉起Navigation统跳继续");
                        } else if (!dynamicFeatureInstallerEvent.isSuccess()) {
                            L.e("AppBundle拉起Navigation统跳错误");
                        }
                    }
                });
    }

    /**
     * An already-installed split is answered synchronously on the calling thread, possibly with a
     * null application. Otherwise the install is started from the UI thread and the callback runs
     * from the install listener. LOAD_INSTALL_SILENCE is the only type that requests a silent
     * install.
     */
    public static void getAppBundle(@NonNull final String bundleName, final AppBundleLoadType type, @NonNull final AabModulesLoadCallBack callBack) {
        if (DynamicFeatureUtils.isInstallFeature(bundleName)) {
            AabApplication aabApplication = AabModules.getAabModule(bundleName);
            if (aabApplication != null) {
                callBack.onSuccess(aabApplication);
            } else {
                callBack.onSuccess(null);
            }
        }else{
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    L.d(TAG + "==>Nav to isInstallFeature=false");
                    DynamicFeatureUtils.startInstallFeature(bundleName, type == AppBundleLoadType.LOAD_INSTALL_SILENCE,
                            new IResultListener() {
                                @Override
                                public void onResult(Bundle bundle) {
                                    // The failure messages separate three cases. A null Bundle or
                                    // a missing installResult key gives the network message. A
                                    // missing event gives a generic message naming the split. A
                                    // failed event passes on its own message. Success still calls
                                    // onSuccess with null when AabModules has no module.
                                    if (null != bundle && bundle.containsKey("installResult")) {
                                        DynamicFeatureInstallerEvent installEvent = (DynamicFeatureInstallerEvent) bundle.getSerializable("installResult");
                                        if (installEvent != null) {
                                            if (installEvent.isSuccess()) {
                                                AabApplication aabApplication = AabModules.getAabModule(bundleName);
                                                if (aabApplication != null) {
                                                    callBack.onSuccess(aabApplication);
                                                } else {
                                                    callBack.onSuccess(null);
                                                }
                                            } else {
                                                callBack.onFailed(installEvent.getMessage());
                                            }
                                        } else {
                                            callBack.onFailed("安装Bundle:" + bundleName + "失败!");
                                        }
                                    } else {
                                        callBack.onFailed("网络未连接，请检查网络设置");
                                    }
                                }
                            });
                }
            });
        }
    }
}
