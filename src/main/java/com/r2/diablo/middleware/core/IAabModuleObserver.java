/*
 * Base for module observers: subclasses handle events that AabModules routes to them by name,
 * while the base onCreate and onDestroy only record lifecycle flags that AabModules checks before
 * repeating those callbacks.
 */
package com.r2.diablo.middleware.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.componnent.axis.Axis;

/**
 * AppBundles 内部Action处理观察者
 * AppBundle 调用外部AppBundle扩展功能的入口
 *
 *aab模块观察者
 * @hide
 */

public abstract class IAabModuleObserver {

    public boolean isCreated = false;

    public boolean isDestroyed = false;

    public <T extends  IAppBundleService> T getAppBundleService(Class<T> clazz ){
        // Resolves the service through Axis and casts it unchecked to the requested type.
        return (T) Axis.getService(clazz);
    }

    /**
     * 模块接收到的外部事件
     */
    public abstract void onEvent(@NonNull String event, Bundle data, @NonNull IAabModuleHandleCallBack callBack);

    public void onCreate() {
        isCreated = true;
    }

    public void onDestroy() {
        isDestroyed = true;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }


}
