/*
 * Static entry points for split status and installs, all using the application context from
 * DiablobaseApp. startInstallFeature checks that the framework is initialised and the split is
 * listed, and otherwise answers the listener at once with code -2. A silent request goes to
 * SilenceInstallManager's queue. An interactive one registers the listener with
 * MiddlewareComponentInstaller and starts that activity with the module name. onInstallResult
 * posts a finished event on the event bus under EVENT_KEY.
 */
package com.r2.diablo.middleware.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.eventbus.DiablobaseEventBus;
import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.AabModules;
import com.r2.diablo.middleware.core.splitload.SplitLibraryLoaderHelper;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.ArrayList;

/**
 * Split queries and installs: a loaded split has its Application running; an installed one has its
 * APK in place. An install runs in the install dialog, or silently in the queue.
 */
public final class DynamicFeatureUtils {
    public static final String EVENT_KEY = "diablo_app_bundle_installer_key";

    private DynamicFeatureUtils() {
    }

    private static Context context() {
        return DiablobaseApp.getInstance().getApplicationContext();
    }

    public static boolean isInstallFeature(String splitName) {
        return AabModules.isInstallBundle(splitName);
    }

    public static boolean hasInstalledSplit(String splitName) {
        // Asks Play Core, through a manager created on each call, whether the split is among the
        // installed modules.
        return SplitInstallManagerFactory.create(context()).getInstalledModules().contains(splitName);
    }

    public static String getFeatureByTargetClass(String className) {
        // Returns null when no known split lists the class as a target.
        SplitInfo info = SplitLibraryLoaderHelper.findSplitInfoByTarget(context(), className);
        return info == null ? null : info.getSplitName();
    }

    public static void startInstallFeature(String splitName, boolean silent, IResultListener listener) {
        ArrayList<String> modules = new ArrayList<>();
        modules.add(splitName);
        // Fails fast before init or for a split missing from the split info: the listener gets its
        // result synchronously, with success left false.
        if (!AabFramework.isInit() || SplitInfoManagerService.getInstance().getSplitInfo(splitName) == null) {
            DynamicFeatureInstallerEvent event = new DynamicFeatureInstallerEvent();
            event.setModules(modules);
            event.setCode(-2);
            event.setMessage("unknown split " + splitName);
            Bundle result = new Bundle();
            result.putSerializable(MiddlewareComponentInstaller.KEY_MODULE_RESULT, event);
            listener.onResult(result);
            return;
        }
        if (silent) {
            // Silent installs skip the dialog activity; SilenceInstallUtil carries both the module
            // list and the listener into the queue.
            SilenceInstallManager.getInstance().queueInstance(new SilenceInstallUtil(modules, listener));
            return;
        }
        // The listener is registered before the activity is started.
        MiddlewareComponentInstaller.registerModuleResultListener(listener);
        Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        // The current activity is preferred as the launch context. Without one, the application
        // context is used and FLAG_ACTIVITY_NEW_TASK is added, because an activity started from a
        // non-activity context needs a new task.
        Intent intent = new Intent(activity != null ? activity : context(), MiddlewareComponentInstaller.class);
        intent.putStringArrayListExtra(MiddlewareComponentInstaller.KEY_MODULE_NAMES, modules);
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        (activity != null ? activity : context()).startActivity(intent);
    }

    public static void onInstallResult(DynamicFeatureInstallerEvent event) {
        // Every observer of EVENT_KEY on the event bus receives each event posted here.
        DiablobaseEventBus.getInstance().getLiveDataObservable(EVENT_KEY, DynamicFeatureInstallerEvent.class).post(event);
    }
}
