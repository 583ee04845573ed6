// Stand-in for Taobao APM (not served by any registry): starts the launch tracker: the first counted activity created is
// stage 0, its resume stage 1, and the main thread's first idle after it stages 2 and 4.
package com.taobao.monitor.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.taobao.application.common.ApmManager;
import com.taobao.monitor.impl.processor.launcher.PageList;

import java.util.HashMap;

public class SimpleApmInitiator {
    private static Application sStarted;

    public void init(Application application, HashMap<String, Object> config) {
        synchronized (SimpleApmInitiator.class) {
            if (sStarted == application) {
                return;
            }
            sStarted = application;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int stage = -1;

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (stage < 0 && PageList.counts(activity.getClass().getName())) {
                    stage = 0;
                    ApmManager.dispatchLaunch(0, 0);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (stage == 0 && PageList.counts(activity.getClass().getName())) {
                    stage = 1;
                    ApmManager.dispatchLaunch(0, 1);
                    Looper.myQueue().addIdleHandler(() -> {
                        stage = 4;
                        ApmManager.dispatchLaunch(0, 2);
                        ApmManager.dispatchLaunch(0, 4);
                        return false;
                    });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
