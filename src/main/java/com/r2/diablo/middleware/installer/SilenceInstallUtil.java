/*
 * Runs one silent install of a list of split modules through the Play Core SplitInstallManager and
 * reports the result. startInstall registers the stateUpdateListener field. It then finishes at
 * once if every module is already installed, or else sends a single install request. Session
 * updates whose module list string matches this task's are forwarded to SilenceInstallManager's
 * shared listener and end in onModulesInstalled or onInstallFailed. Each of those two paths
 * notifies the registered result listeners once through a Bundle, reports to DynamicFeatureUtils
 * and unregisters the listener. It then removes this task's key from SilenceInstallManager and
 * asks it to start the next queued task.
 */
package com.r2.diablo.middleware.installer;

import android.content.Context;
import android.os.Bundle;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.extension.AABExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SilenceInstallUtil {
    private static final String TAG = "SilenceInstallUtil";
    private HashMap<String, String> moduleLaunchers = new HashMap<>();
    /**
     * Each listener is called at most once: callBack empties this list after notifying, so later
     * results reach no one.
     */
    private List<IResultListener> moduleCallbacks = new ArrayList<>();
    /**
     * The list's toString is the task key used by SilenceInstallManager and the filter for session
     * updates.
     */
    private ArrayList<String> mModuleNames;
    private SplitInstallManager mInstallManager;
    private int mSessionId;
    private boolean startInstallFlag;
    private boolean mFirstStartup = true;
    //0: 未安装, 1: 已启动安装
    private int mStatus = 0;
    private boolean mInstalled = false;
    //是否正在下载
    private boolean mInstallStarted = false;
    private long totalDownloadSize;
    public static final String KEY_MODULE_RESULT = "installResult";

    /**
     * Keeps the given list itself, not a copy, so changing it later also changes the task key.
     */
    public SilenceInstallUtil(ArrayList<String> splits, IResultListener listener) {
        mModuleNames = splits;
        registerModuleResultListener(listener);
    }

    /**
     * for all results
     **/
    private void callBack(DynamicFeatureInstallerEvent event) {
        Bundle bundle = new Bundle();
        // Listeners read the event from the Bundle under KEY_MODULE_RESULT.
        bundle.putSerializable(KEY_MODULE_RESULT, event);
        for (IResultListener listener : moduleCallbacks) {
            listener.onResult(bundle);
        }
        moduleCallbacks.clear();
    }

    private void onInstallFailed(String msg) {
        DynamicFeatureInstallerEvent installerEvent = new DynamicFeatureInstallerEvent();
        installerEvent.setSuccess(false);
        installerEvent.setModules(mModuleNames);
        installerEvent.setMessage(msg);
        // Failures carry code -1 and the message passed in: an error code string or "Install
        // Bundle Failed".
        installerEvent.setCode(-1);
        callBack(installerEvent);
        DynamicFeatureUtils.onInstallResult(installerEvent);
        // The listener is unregistered before the queue moves on. The next task's startInstall
        // registers its own listener, and this task then no longer receives updates.
        mInstallManager.unregisterListener(stateUpdateListener);
        /**最后再处理*/
        SilenceInstallManager.getInstance().removeQueueSilenceInstalling(mModuleNames.toString());
        SilenceInstallManager.getInstance().continueQueueSilenceInstalling();
    }

    /**
     * Called when all requested modules are successfully installed.
     */
    private void onModulesInstalled() {
        Context applicationContext = DiablobaseApp.getInstance().getApplicationContext();
        SplitLog.d(TAG, "静默下载开始安装模块:" + mModuleNames);
        for (String moduleName:mModuleNames){
            // Each module's split application is created and activated with the application
            // context before success is reported.
            AABExtension.getInstance().createAndActiveSplitApplication(applicationContext,moduleName);
        }
        mInstalled = true;
        SplitLog.d(TAG, "静默下载完成安装模块");
        DynamicFeatureInstallerEvent installerEvent = new DynamicFeatureInstallerEvent();
        installerEvent.setSuccess(true);
        installerEvent.setModules(mModuleNames);
        callBack(installerEvent);
        DynamicFeatureUtils.onInstallResult(installerEvent);
        mInstallManager.unregisterListener(stateUpdateListener);
        /**最后再处理*/
        SilenceInstallManager.getInstance().removeQueueSilenceInstalling(mModuleNames.toString());
        SilenceInstallManager.getInstance().continueQueueSilenceInstalling();

    }

    public String getInstallTaskKey() {
        // Same string as the in-progress map key; a list of "a" and "b" gives "[a, b]".
        return mModuleNames.toString();
    }

    public ArrayList<String> getModuleNames() {
        return mModuleNames;
    }

    public long getTotalDownloadSize() {
        return totalDownloadSize;
    }

    /**
     * 是否安装
     */
    public boolean isInstalled() {
        return mInstalled;
    }
    /**
     * 是否开始
     */
    public boolean isInstalledStarted() {
        return mInstallStarted;
    }

    /**
     * Used when all modules are already installed. It runs the same success path as a finished
     * session.
     */
    public void onInstalled() {
        onModulesInstalled();
        moduleCallbacks.clear();
    }

    public void registerModuleLauncher(String moduleName, String launcherName) {
        moduleLaunchers.put(moduleName, launcherName);
    }

    public void registerModuleResultListener(IResultListener listener) {
        moduleCallbacks.add(listener);
    }

    public void startInstall() {
        // Without an initialised framework no manager is created, no listener is registered and
        // nothing is requested.
        if (!AabFramework.isInit()) return;
        // Step 1: Create the Split Install Manager.
        mInstallManager = SplitInstallManagerFactory.create(DiablobaseApp.getInstance().getApplicationContext());
        // Registered before the installed-modules check. The immediate success path unregisters it
        // again.
        mInstallManager.registerListener(stateUpdateListener);
        // Step 2: 判断模块是否已安装
        if (mInstallManager.getInstalledModules().containsAll(mModuleNames)) {
            onInstalled();
            return;
        }
        // Step 3: Request the on-demand module to be installed.
        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        for (String moduleName : mModuleNames) {
            requestBuilder.addModule(moduleName);
        }
        SplitInstallRequest request = requestBuilder.build();
        // Step 4 start Load
        mStatus = 1;
        SplitLog.d(TAG, "静默安装启动:" + mModuleNames);
        mInstallManager.startInstall(request).addOnCompleteListener(new OnCompleteListener<Integer>() {
            @Override
            public void onComplete(Task<Integer> task) {
            }
        }).addOnSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer sessionId) {
                // The session id from Play Core is stored, but updates are still matched by module
                // names, not by this id.
                mSessionId = sessionId;
                startInstallFlag = true;
            }
        }).addOnFailureListener(new DefaultInstallFailureListener(mInstallManager) {
            @Override
            public void checkForActiveDownloadsOnComplete() {
                // This hook reruns all of startInstall, creating a new SplitInstallManager and
                // registering the listener on it again.
                startInstall();
            }

            @Override
            public void onFailed(int errorCode, String sessionId, boolean needCheckRetry) {
                // A request that fails outright takes the same failure path as a failed session.
                startInstallFlag = true;
                onInstallFailed("Install Bundle Failed");
            }
        });
    }
    /**
     * Play Core calls onStateUpdate, and the base class then dispatches to the status hooks below.
     * Each hook acts only when the session's module list string equals this task's, so both lists
     * must name the same modules in the same order.
     */
    public StateUpdateListener stateUpdateListener = new StateUpdateListener() {
        @Override
        public void onCanceled(SplitInstallSessionState splitInstallSessionState) {
            super.onCanceled(splitInstallSessionState);
        }

        @Override
        public void onCanceling(SplitInstallSessionState splitInstallSessionState) {
            super.onCanceling(splitInstallSessionState);
        }

        @Override
        public void onDownloaded(SplitInstallSessionState state) {
            super.onDownloaded(state);
            // Updates for other tasks' sessions are only logged, because every task's listener may
            // receive them.
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    if (mStatus == 1) {
                        SilenceInstallManager.getInstance().getStateNotify().onDownloaded(state);
                    }
                }
            }else {
                SplitLog.d(TAG,"回调 onDownloaded,"+state.moduleNames().toString()+",接收:"+mModuleNames.toString());
            }
        }

        @Override
        public void onDownloading(SplitInstallSessionState state) {
            super.onDownloading(state);
            // Set before the module check, so a session from another task also marks this task as
            // started.
            mInstallStarted = true;
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    if (mStatus == 1) {
                        SilenceInstallManager.getInstance().getStateNotify().onDownloading(state);
                    }
                }
            }else {
                SplitLog.d(TAG,"回调 onDownloading,"+state.moduleNames().toString()+",接收:"+mModuleNames.toString());
            }
        }

        @Override
        public void onFailed(SplitInstallSessionState state) {
            super.onFailed(state);
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    // Forwarded whatever mStatus is, then the failure path ends the task and
                    // advances the queue.
                    SilenceInstallManager.getInstance().getStateNotify().onFailed(state);
                }
                onInstallFailed(String.valueOf(state.errorCode()));
                // Reset only after onInstallFailed has already started the next task.
                mStatus = 0;
            }else {
                SplitLog.d(TAG,"回调 onFailed,"+state.moduleNames().toString()+",接收:"+mModuleNames.toString());
            }

        }

        @Override
        public void onInstalled(SplitInstallSessionState state) {
            super.onInstalled(state);
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                SplitLog.d(TAG,"回调 静默安装onInstall:"+state.moduleNames().toString());
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    SilenceInstallManager.getInstance().getStateNotify().onInstalled(state);
                }
                // mStatus is reset after the success path, which has already advanced the queue.
                onModulesInstalled();
                mStatus = 0;
            }else {
                SplitLog.d(TAG,"回调 onInstalled,"+state.moduleNames().toString()+",接收:"+mModuleNames.toString());
            }

        }

        @Override
        public void onInstalling(SplitInstallSessionState splitInstallSessionState) {
            super.onInstalling(splitInstallSessionState);
        }

        @Override
        public void onPending(SplitInstallSessionState state) {
            super.onPending(state);
            mInstallStarted = true;
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
               // The total size is recorded only for this task's own session, and only in the
               // pending state.
               totalDownloadSize = state.totalBytesToDownload();
            }else {
                SplitLog.d(TAG,"回调 onPending,"+state.moduleNames().toString()+",接收:"+mModuleNames.toString());
            }

        }

        @Override
        public void onRequiresUserConfirmation(SplitInstallSessionState state) {
            super.onRequiresUserConfirmation(state);
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    if (mStatus == 1) {
                        SilenceInstallManager.getInstance().getStateNotify().onRequiresUserConfirmation(state);
                    }
                }
            }
        }

        @Override
        public void onStateUpdate(SplitInstallSessionState state) {
            // The base method dispatches to the hooks above first. The raw state then also goes to
            // the shared listener, so a matching event reaches it both through a hook and through
            // onStateUpdate.
            super.onStateUpdate(state);
            mInstallStarted = true;
            if(state.moduleNames().toString().equals(mModuleNames.toString())){
                if (SilenceInstallManager.getInstance().getStateNotify() != null) {
                    if (mStatus == 1) {
                        SilenceInstallManager.getInstance().getStateNotify().onStateUpdate(state);
                    }
                }
            }
        }
    };

}
