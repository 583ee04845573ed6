/*
 * Runs a Play Core split install for the module names passed in the launching intent, shows its
 * progress through a pluggable install view, and reports the outcome to registered listeners.
 * onCreate builds the view from the configured install-interface class, or a default layout, and
 * reads the module list. onResume then does one of three things: it finishes at once if the
 * modules are already present, it waits for a running silent-install queue, or it calls
 * startInstall. Session updates flow through stateUpdateListener, which updates the view and ends
 * in onModulesInstalled or onInstallFailed. Both outcomes go through callBack, which notifies and
 * clears the static listener and module lists shared by every instance; onDestroy resets
 * IS_INSTALLING and lets the silent queue continue.
 */
package com.r2.diablo.middleware.installer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.middleware.core.AabBaseEngine;
import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.SplitConfiguration;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.extension.AABExtension;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Activity that receives download status notifications from SplitInstall service. It shows
 * progress to users and asks for confirmation if needed.
 */
public class MiddlewareComponentInstaller extends Activity {

    private static final String TAG = "MiddlewareInstaller";

    /**
     * Key under which callBack stores the DynamicFeatureInstallerEvent in the Bundle handed to
     * each registered listener.
     */
    public static final String KEY_MODULE_RESULT = "installResult";
    public static final String KEY_MODULE_RESULTS = "moduleResult";
    /**
     * Intent extra key: onCreate reads the requested module list from it, and onModulesInstalled
     * writes the same list back into the result intent.
     */
    public static final String KEY_MODULE_NAMES = "moduleNames";
    public static final String KEY_MODULE_SILENCE = "installSilence";

    public static final int INSTALL_REQUEST_CODE = 10;

    /**
     * Set true when a listener registers or onCreate receives a non-empty module list; cleared
     * when the list is empty and again in onDestroy. Being volatile, a write on one thread is
     * visible to reads on others.
     */
    public static volatile boolean IS_INSTALLING = false;
    /**
     * Keyed by the caller's key; registering the same key again replaces the earlier params
     * string.
     */
    private static final HashMap<String, String> MODULE_LAUNCHERS = new HashMap<>();
    /**
     * Receives the module names from each onCreate that got a non-empty list; callBack clears it
     * after any success or failure report.
     */
    private static final List<String> MODULE_INSTALLING = new ArrayList<>();
    /**
     * Listeners are notified once per outcome: callBack calls each one and then clears the list,
     * so a listener must register again for a later install.
     */
    private static final List<IResultListener> MODULE_CALLBACKS = new ArrayList<>();

    /**
     * Returns the live static list itself, so callers see later additions and the clear in
     * callBack.
     */
    public static List<String> getModuleInstalling() {
        return MODULE_INSTALLING;
    }

    public static void registerModuleLauncher(String key, String params) {
        MODULE_LAUNCHERS.put(key, params);
    }

    /**
     * Registering also marks an install as in progress, even before any installer activity has
     * been created.
     */
    public static void registerModuleResultListener(IResultListener listener) {
        IS_INSTALLING = true;
        MODULE_CALLBACKS.add(listener);
    }

    /**
     * Looks up the module's AabBaseEngine through DiablobaseApp and calls onCreated with an empty
     * Bundle. Returns true only when an engine exists and reports successful initialization; a
     * missing engine or a false onCreated both yield false.
     */
    public static boolean launchAppBundle(final String moduleName) {
        AabBaseEngine engine = DiablobaseApp.getInstance().getDynamicComponent(moduleName, AabBaseEngine.class);
        if (engine != null) {
            boolean initialized = engine.onCreated(new Bundle());
            if (initialized) {
                SplitLog.d(TAG, "initialize DiablobaseAppBundleEngine successfully, split name:" + moduleName);
                return true;
            } else {
                SplitLog.d(TAG, "initialize DiablobaseAppBundleEngine failed, split name:" + moduleName);
            }
        }
        return false;
    }

    /**
     * Request code passed to startIntentSenderForResult when a session needs the user's
     * confirmation.
     */
    private static final int USER_CONFIRMATION_REQ_CODE = 11;

    /**
     * Stays true until onResume actually submits the request. While it is true, each resume
     * repeats the full first-time check, including the case where onResume deferred to the silent
     * queue.
     */
    private boolean mFirstStartup = true;

    private SplitInstallManager mInstallManager;
    private ArrayList<String> mModuleNames;
    /**
     * Filled in by startInstall's success callback; 0 means no session yet, and the cancel paths
     * check for that before calling cancelInstall.
     */
    private int mSessionId;

    private View mBtnRetry;
    private View mBtnCancel;

    /**
     * Created reflectively in onCreate; when null, the default layout is shown and no progress,
     * state or button wiring takes place.
     */
    private SplitConfiguration.IInstallInterface installInterface;

    /**
     * Ensures the silent-download path pushes the total size to the view only on its first
     * progress update.
     */
    private boolean updateTotalDownloadSize = false;
    /**
     * Guards pendingIntentForInstall so the silent-install listeners are attached at most once per
     * activity.
     */
    private boolean setupPendingSilenceInstall = false;
    /**
     * Denominator for the progress percentage: set by calTotalBytesToDownload, raised by
     * onPending, and reset to 0 when the user retries.
     */
    private long mTotalBytesToDownload = 0;
    /**
     * Latest bytesDownloaded per session id. Silent sessions and the user's session each write
     * their own entry, and getBytesDownload sums them into one progress figure.
     */
    private HashMap<Integer, Long> mPendingTotalSize = new HashMap<>();
    /**
     * Set once a session id arrives or the submit-failure handler has run; until then the cancel
     * handlers ignore the request.
     */
    private boolean startInstallFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //install view inflate
        Class<? extends SplitConfiguration.IInstallInterface> installInterfaceClass = AabFramework.instance().getSplitConfiguration().getInstallInterface();

        try {
            // The configured class needs a public no-argument constructor; if creation throws, the
            // error is only logged and installInterface stays null, so the default layout is used.
            installInterface = installInterfaceClass.getConstructor().newInstance();
        } catch (Exception e) {
            SplitLog.d(TAG, "", e);
        }

        if (installInterface != null) {
            setContentView(installInterface.installLayout());
            installInterface.onViewCreated(getWindow().getDecorView());

            try {
                // The ids come from the install interface; if a view is absent, findViewById
                // returns null and that button is simply left unwired.
                mBtnCancel = (View) findViewById(installInterface.cancelViewId());
                mBtnRetry = (View) findViewById(installInterface.retryViewId());
                if (mBtnCancel != null) {
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Before any session exists the click is ignored completely; because
                            // onBackPressed delegates here, back presses are ignored too during
                            // that time.
                            if (!startInstallFlag) {
                                return;
                            }

                            // Cancellation is asynchronous: both the success and the failure
                            // callbacks report a failure event to listeners, then finish only if
                            // the activity is not already finishing.
                            if (mSessionId != 0 && mInstallManager != null) {
                                mInstallManager
                                        .cancelInstall(mSessionId)
                                        .addOnSuccessListener(
                                                new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        onInstallFailed("Cancel task successfully, session id :" + mSessionId);
                                                        SplitLog.d(TAG, "Cancel task successfully, session id :" + mSessionId);

                                                        if (!isFinishing()) {
                                                            finish();
                                                        }
                                                    }
                                                })
                                        .addOnFailureListener(
                                                new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        onInstallFailed("Cancel task failed, session id :" + mSessionId);
                                                        SplitLog.d(TAG, "Cancel task failed, session id :" + mSessionId);

                                                        if (!isFinishing()) {
                                                            finish();
                                                        }
                                                    }
                                                })
                                        .addOnCompleteListener(
                                                new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        SplitLog.d(TAG, "task onComplete");
                                                    }
                                                });
                            }
                            // This finish runs right after the cancel request is sent, without
                            // waiting for its result; the callbacks still arrive later, and their
                            // isFinishing checks avoid a second finish.
                            finish(); //主动点击按钮则退出
                        }
                    });
                }
                if (mBtnRetry != null) {
                    mBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A retry first checks whether the modules were installed in the
                            // meantime; otherwise it zeroes the byte counters so progress restarts
                            // from nothing, then submits a fresh request.
                            if (mInstallManager != null && mInstallManager.getInstalledModules().containsAll(mModuleNames)) {
                                onModulesInstalled();
                                return;
                            }
                            mTotalBytesToDownload = 0;
                            mPendingTotalSize.clear();
                            startInstall();
                        }
                    });
                }
            } catch (Exception e) {
                SplitLog.e(TAG, "custom view error", e);
            }
        } else {
            setContentView(R.layout.activity_middleware_installer);
        }

        //Pop-up view style
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A missing or empty list is reported as a failure and the screen closes. mModuleNames is
        // set to an empty list first, so onInstallFailed and the later containsAll checks never
        // see null.
        ArrayList<String> names = getIntent().getStringArrayListExtra(KEY_MODULE_NAMES);
        if (names != null && !names.isEmpty()) {
            IS_INSTALLING = true;
            mModuleNames = names;
            // addAll appends, so names left by an earlier activity stay in the shared list until
            // callBack clears it.
            MODULE_INSTALLING.addAll(names);
        } else {
            mModuleNames = new ArrayList<>();
            onInstallFailed("Bundle is empty!");
            IS_INSTALLING = false;
            finish();
        }
    }

    /**
     * 优先执行静默下载队列任务
     */
    private void pendingIntentForInstall() {
        if (setupPendingSilenceInstall) {
            return;
        }
        // When the silent queue reports that it has completed, the user's own request is submitted
        // through startInstall.
        SilenceInstallManager.getInstance().setStateCompletedListener(new StateCompletedListener() {
            @Override
            public void completed() {
                startInstall();
            }
        });
        SilenceInstallManager.getInstance().setStateUpdateListener(new StateUpdateListener() {
            @Override
            public void onDownloading(SplitInstallSessionState state) {
                // Silent-session progress is shown in the same bar as the user's download,
                // accumulated in mPendingTotalSize under each silent session's id.
                SplitLog.d(TAG, "静默下载,进度条跳动" + state.toString());

                // View updates from this callback are posted to the UI thread with runOnUiThread
                // before they touch installInterface.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (installInterface != null) {
                            // The first silent update pushes the total that
                            // calTotalBytesToDownload computed, which covers both the silent queue
                            // and the user's modules.
                            if (!updateTotalDownloadSize) {
                                installInterface.setTotalDownloadSize(mTotalBytesToDownload);
                                updateTotalDownloadSize = true;
                            }
                            mPendingTotalSize.put(state.sessionId(), state.bytesDownloaded());
                            SplitLog.d(TAG, "回调进度:" + "session:" + state.sessionId() + ",progress:" + state.bytesDownloaded());
                            installInterface.setInstallState(state.moduleNames().toString(), SplitConfiguration.InstallState.DOWNLOADING);
                            installInterface.setDownloadedSize(getBytesDownload());
                        }
                    }
                });
            }

            @Override
            public void onInstalled(SplitInstallSessionState state) {
                SplitLog.d(TAG, "静默下载完成,成功,启动手工下载:" + state.moduleNames().toString());
            }

            @Override
            public void onFailed(SplitInstallSessionState state) {
                SplitLog.d(TAG, "静默下载完成,出错,启动手工下载" + state.moduleNames().toString());
            }
        });
        setupPendingSilenceInstall = true;
    }

    private void startInstall() {
        // Returns silently when the framework is not initialized, leaving mFirstStartup as
        // onResume sets it and no session started.
        if (!AabFramework.isInit()) {
            return;
        }

        long currentTimeStamp = System.currentTimeMillis();

        // A single request carries every requested module, so one session covers the whole list.
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        for (String module : mModuleNames) {
            builder.addModule(module);
        }

        SplitInstallRequest request = builder.build();
        SplitLog.d(TAG, "启动本次手工下载");

        // The manager is created lazily on first use; the listener is registered again on every
        // call, including retries and resubmits.
        if (mInstallManager == null) {
            mInstallManager = SplitInstallManagerFactory.create(this);
        }

        mInstallManager.registerListener(stateUpdateListener);
        mInstallManager
                .startInstall(request)
                .addOnSuccessListener(
                        new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer sessionId) {
                                // The session id is also handed to stateUpdateListener, and
                                // startInstallFlag now lets the cancel button act on this session.
                                mSessionId = sessionId;
                                startInstallFlag = true;
                                stateUpdateListener.setSessionId(sessionId);
                            }
                        })
                .addOnFailureListener(
                        new DefaultInstallFailureListener(mInstallManager) {
                            @Override
                            public void checkForActiveDownloadsOnComplete() {
                                if (mInstallManager != null && mInstallManager.getInstalledModules().containsAll(mModuleNames)) {
                                    onModulesInstalled();
                                } else {
                                    startInstall();
                                }
                            }

                            @Override
                            public void onFailed(int code, String errorMsg, boolean fromSubmit) {
                                // Reports the failure and enables the cancel button. Only failures
                                // flagged fromSubmit set RESULT_CANCELED and close the screen;
                                // others leave it open so the user can retry.
                                onInstallFailed(errorMsg);
                                startInstallFlag = true;
                                if (installInterface != null) {
                                    installInterface.onInstallError(mModuleNames.toString(), errorMsg);
                                }
                                if (fromSubmit) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        })
                .addOnCompleteListener(
                        new OnCompleteListener<Integer>() {
                            @Override
                            public void onComplete(Task<Integer> task) {
                            }
                        });
    }

    /**
     * Sums the latest byte count of every tracked session. Example: entries 5→300 and 7→200 give
     * 500; with a total of 1000 the log shows 50%. The percentage is logged only when the total is
     * positive, which avoids division by zero.
     */
    private long getBytesDownload() {
        SplitLog.d(TAG, mPendingTotalSize.toString());
        long pendingDwSize = 0;
        Set<Integer> key = mPendingTotalSize.keySet();
        for (Integer session : key) {
            pendingDwSize += mPendingTotalSize.get(session);
        }

        long totalBytes = pendingDwSize;
        if (mTotalBytesToDownload > 0) {
            SplitLog.d(TAG, "计算进度条,总下载数量:" + mTotalBytesToDownload + ",progress:" + totalBytes + ", " + (totalBytes * 100 / mTotalBytesToDownload) + "%");
        }
        return totalBytes;
    }

    /**
     * 计算需要下载的总大小
     */
    private void calTotalBytesToDownload() {
        // Without a waiting silent queue the method returns and mTotalBytesToDownload keeps its
        // current value; onPending can still set it later.
        if (!SilenceInstallManager.getInstance().hasQueueSilenceWaiting()) {
            SplitLog.d(TAG, "没有静默下载任务");
            return;
        }

        // Collects the dependencies of the user's modules so they can be moved behind everything
        // else in the download order.
        long totalSize = 0;
        Collection<SplitInfo> userSplitInfos = SplitInfoManagerService.getInstance().getSplitInfos(getApplicationContext(), mModuleNames);
        List<String> userThenSilenceWaitingDownload = new ArrayList<>();
        List<String> userWaitingInstallDepDynamics = new ArrayList<>();
        for (SplitInfo splitInfo : userSplitInfos) {
            if (splitInfo.getDependencies() != null) {
                for (String dep : splitInfo.getDependencies()) {
                    userWaitingInstallDepDynamics.add(dep);
                }
            }
        }
        // Order is silent queue first, then the user's modules; dependencies are removed and
        // appended at the end. Example: queue [a], user [b], where b depends on c and a: [a, b]
        // minus [c, a] gives [b], then [b, c, a].
        userThenSilenceWaitingDownload.addAll(SilenceInstallManager.getInstance().getAllQueueSilence());
        userThenSilenceWaitingDownload.addAll(mModuleNames);
        userThenSilenceWaitingDownload.removeAll(userWaitingInstallDepDynamics);
        //reorder
        userThenSilenceWaitingDownload.addAll(userWaitingInstallDepDynamics);

        Collection<SplitInfo> userThenSilenceSplitInfos = SplitInfoManagerService.getInstance().getSplitInfos(getApplicationContext(), userThenSilenceWaitingDownload);
        // userSplitInfos now holds the infos from both lookups, and the loop below adds up the APK
        // sizes of all of them.
        userSplitInfos.addAll(userThenSilenceSplitInfos);

        for (SplitInfo splitInfo : userSplitInfos) {
            try {
                // A split whose size lookup throws is logged and adds nothing to the total.
                long size = splitInfo.getApkTotalSize(getApplicationContext());
                totalSize += size;
            } catch (Exception e) {
                SplitLog.e(TAG, "calTotalBytesToDownload error:", e);
            }
        }

        mTotalBytesToDownload = totalSize;
        SplitLog.e(TAG, "calTotalBytesToDownload size:" + mTotalBytesToDownload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the cancel button's handler; without a cancel view, pressing back
        // does nothing.
        if (mBtnCancel != null) {
            mBtnCancel.performClick();
        }
    }

    /**
     * Each handler compares the session's moduleNames() with mModuleNames by their string forms,
     * so updates count only when the names match exactly and in the same order.
     */
    private final StateUpdateListener stateUpdateListener =
            new StateUpdateListener() {

                private long totalSize;

                @Override
                public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
                    super.onStateUpdate(splitInstallSessionState);
                }

                @Override
                public void onPending(SplitInstallSessionState splitInstallSessionState) {
                    super.onPending(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {

                        // The total can only grow: a session total of 800 replaces 0 but not an
                        // existing 1000, so a larger estimate from calTotalBytesToDownload
                        // survives.
                        totalSize = splitInstallSessionState.totalBytesToDownload();
                        if (mTotalBytesToDownload == 0 || totalSize > mTotalBytesToDownload) {
                            mTotalBytesToDownload = totalSize;
                        }
                        if (installInterface != null) {
                            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.PENDING);
                            installInterface.setTotalDownloadSize(mTotalBytesToDownload);
                        }
                    }
                }

                @Override
                public void onFailed(SplitInstallSessionState splitInstallSessionState) {
                    super.onFailed(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {
                        if (installInterface != null) {
                            // The view receives the numeric error code as text, while listeners
                            // get the whole session state string as the failure message.
                            installInterface.onInstallError(mModuleNames.toString(), splitInstallSessionState.errorCode() + "");
                        }
                        onInstallFailed(splitInstallSessionState.toString());
                    }
                }

                @Override
                public void onDownloading(SplitInstallSessionState splitInstallSessionState) {
                    super.onDownloading(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {
                        // Download progress
                        if (installInterface != null) {
                            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.DOWNLOADING);
                            SplitLog.d(TAG, "回调进度:" + "session:" + splitInstallSessionState.sessionId() + ",progress:" + splitInstallSessionState.bytesDownloaded());
                            // Stores this session's latest byte count, then shows the sum across
                            // all sessions, including silent ones, as the downloaded size.
                            mPendingTotalSize.put(splitInstallSessionState.sessionId(), splitInstallSessionState.bytesDownloaded());
                            long progress = getBytesDownload();
                            installInterface.setDownloadedSize(progress);
                            if (mTotalBytesToDownload > 0) {
                                // Percentage example: 250 of 1000 bytes gives 25. A value outside
                                // 0–100, such as when the summed bytes exceed the total, is not
                                // sent to the view.
                                int pg = (int)((progress * 100) / mTotalBytesToDownload);
                                if (pg >= 0 && pg <= 100) {
                                    installInterface.setProgress(pg);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onDownloaded(SplitInstallSessionState splitInstallSessionState) {
                    super.onDownloaded(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {
                        if (installInterface != null) {
                            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.DOWNLOADED);
                        }
                    }
                }

                @Override
                public void onInstalling(SplitInstallSessionState splitInstallSessionState) {
                    super.onInstalling(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {
                        if (installInterface != null) {
                            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.INSTALLING);
                        }
                    }
                }

                @Override
                public void onInstalled(SplitInstallSessionState splitInstallSessionState) {
                    super.onInstalled(splitInstallSessionState);
                    if (splitInstallSessionState.moduleNames().toString().equals(mModuleNames.toString())) {
                        if (installInterface != null) {
                            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.INSTALLED);
                        }
                        // Reaching INSTALLED for the requested names completes the flow: the
                        // modules are activated, listeners are notified, and the activity
                        // finishes.
                        onModulesInstalled();
                    }
                }

                @Override
                public void onCanceling(SplitInstallSessionState splitInstallSessionState) {
                    super.onCanceling(splitInstallSessionState);
                }

                @Override
                public void onCanceled(SplitInstallSessionState splitInstallSessionState) {
                    super.onCanceled(splitInstallSessionState);
                }

                @Override
                public void onRequiresUserConfirmation(SplitInstallSessionState splitInstallSessionState) {
                    super.onRequiresUserConfirmation(splitInstallSessionState);
                    try {
                        // Launches the Play confirmation UI for the session. Its result arrives in
                        // onActivityResult, which only calls super, and further progress still
                        // comes through this listener.
                        startIntentSenderForResult(
                                splitInstallSessionState.resolutionIntent().getIntentSender(),
                                USER_CONFIRMATION_REQ_CODE,
                                null,
                                0,
                                0,
                                0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Builds an unsuccessful event carrying the module list and message with code -1, notifies and
     * clears the registered listeners, then forwards the same event to DynamicFeatureUtils.
     */
    private void onInstallFailed(String message) {
        DynamicFeatureInstallerEvent event = new DynamicFeatureInstallerEvent();
        event.setSuccess(false);
        event.setModules(mModuleNames);
        event.setMessage(message);
        //缺少错误码
        event.setCode(-1);
        callBack(event);
        DynamicFeatureUtils.onInstallResult(event);
    }

    /**
     * Each module's split application is created and activated before the success event is built,
     * so listeners are told of success only after activation.
     */
    private void onInstallOK() {
        //模块实例化
        SplitLog.d(TAG, "手工下载开始安装模块:" + mModuleNames);
        for (String name : mModuleNames) {
            AABExtension.getInstance().createAndActiveSplitApplication(getApplicationContext(), name);
        }
        SplitLog.d(TAG, "手工下载完成安装模块");
        DynamicFeatureInstallerEvent event = new DynamicFeatureInstallerEvent();
        event.setSuccess(true);
        event.setModules(mModuleNames);
        callBack(event);
        DynamicFeatureUtils.onInstallResult(event);
    }

    /**
     * Listeners have already been notified and cleared inside onInstallOK through callBack, so the
     * clear below finds an empty list. The result intent returns the module names with RESULT_OK
     * before the activity finishes.
     */
    public void onModulesInstalled() {
        if (installInterface != null) {
            installInterface.setInstallState(mModuleNames.toString(), SplitConfiguration.InstallState.INSTALLED);
        }
        onInstallOK();
        Intent result = new Intent();
        result.putExtra(KEY_MODULE_NAMES, mModuleNames);
        MODULE_CALLBACKS.clear();
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A new Bundle is built for each event; after every listener has run, both shared static lists
     * are emptied so the next install starts fresh.
     */
    private void callBack(DynamicFeatureInstallerEvent event) {
        Bundle result = new Bundle();
        result.putSerializable(KEY_MODULE_RESULT, event);
        for (IResultListener listener : MODULE_CALLBACKS) {
            listener.onResult(result);
        }
        MODULE_CALLBACKS.clear();
        MODULE_INSTALLING.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the manager listener and both silent-install listeners so they no longer
        // reference this activity, then lets the silent queue resume its work.
        IS_INSTALLING = false;
        if (mInstallManager != null) {
            mInstallManager.unregisterListener(stateUpdateListener);
        }
        SilenceInstallManager.getInstance().setStateUpdateListener(null);
        SilenceInstallManager.getInstance().setStateCompletedListener(null);
        SilenceInstallManager.getInstance().continueQueueSilenceInstalling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The manager listener is detached while paused; onResume attaches it again after the
        // first start, and startInstall also registers it.
        if (mInstallManager != null) {
            mInstallManager.unregisterListener(stateUpdateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume: if the manager already exists and holds every module, the flow finishes at
        // once. On a fresh activity the manager is still null, so this check is skipped.
        if (mFirstStartup) {
            if (mInstallManager != null && mInstallManager.getInstalledModules().containsAll(mModuleNames)) {
                onModulesInstalled();
                return;
            }

            //存在静默队列优先走静默下载
            calTotalBytesToDownload();
            // While the silent queue is installing, the user's request waits for its completion
            // callback and mFirstStartup stays true, so later resumes run this branch again;
            // pendingIntentForInstall's guard prevents attaching the listeners twice.
            if (SilenceInstallManager.getInstance().hasQueueSilenceInstalling()) {
                pendingIntentForInstall();
            } else {
                startInstall();
                mFirstStartup = false;
            }
        } else if (mInstallManager != null) {
            // Later resumes: modules that finished installing while the activity was paused are
            // detected here; otherwise the listener is attached again to receive further updates.
            if (mInstallManager.getInstalledModules().containsAll(mModuleNames)) {
                onModulesInstalled();
                return;
            }
            mInstallManager.registerListener(stateUpdateListener);
        }
    }

    /**
     * 取消安装
     */
    private void cancelInstall() {
        // Applies the same session check as the cancel button and reports a failure event from
        // either cancel callback, but does not finish the activity from them. With no session yet
        // it falls back to the default back behaviour.
        if (!startInstallFlag) {
            return;
        }
        if (mSessionId != 0 && mInstallManager != null) {
            mInstallManager
                    .cancelInstall(mSessionId)
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    onInstallFailed("Cancel task successfully, session id :" + mSessionId);
                                    SplitLog.d(TAG, "Cancel task successfully, session id :" + mSessionId);

                                    isFinishing();
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    onInstallFailed("Cancel task failed, session id :" + mSessionId);
                                    SplitLog.d(TAG, "Cancel task failed, session id :" + mSessionId);

                                    isFinishing();
                                }
                            });
        } else {
            super.onBackPressed();
        }
    }
}
