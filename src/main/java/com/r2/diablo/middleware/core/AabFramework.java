/*
 * Holds the process-wide split framework. init builds the single instance, then asks the
 * configured Downloader for the split info at the "split.info" system property and feeds the body
 * into SplitInfoManagerService. upgradeAppSplits and degradationAppSplits replace that info, and
 * preloadSplitsByUrl chains a split-info fetch into a Play Core install session for splits not yet
 * installed. instance() throws until init has run, so degradationAppSplits and every instance
 * method need init first. The install manager is set separately and stays null until then.
 */
package com.r2.diablo.middleware.core;

import android.content.Context;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.splitdownload.ResponseCallBack;
import com.r2.diablo.middleware.core.splitinstall.SplitApkUpgradeCallback;
import com.r2.diablo.middleware.core.splitinstall.SplitPreloadCallback;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The split framework: its configuration, the split info (fetched at init from the setting
 * "split.info", a url) and the silent install manager.
 */
public final class AabFramework {
    private static final String TAG = "AabFramework";
    /**
     * Volatile so that isInit and instance() on other threads see the instance that init
     * published, without taking the lock.
     */
    private static volatile AabFramework instance;

    private final Context context;
    private final SplitConfiguration configuration;
    /**
     * Set from outside through setAabModuleInstallManager and returned as is; null until then.
     */
    private IAabModuleInstallManager installManager;

    private AabFramework(Context context, SplitConfiguration configuration) {
        // Keeps the application context so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    public static synchronized void init(Context context, SplitConfiguration configuration) {
        // Calling init a second time replaces the instance and starts another split-info fetch.
        instance = new AabFramework(context, configuration);
        fetchSplitInfo(configuration);
    }

    private static void fetchSplitInfo(SplitConfiguration configuration) {
        // When the property is unset nothing is fetched, and the split info keeps its current
        // entries, which are none in a fresh process.
        final String url = System.getProperty("split.info");
        if (url != null) {
            configuration.getDownloader().startDownloadSplitInfo(url, new ResponseCallBack() {
                @Override
                public void onCompleted(String body) {
                    try {
                        // The fetched url also serves as the base for relative split urls in the
                        // body. A parse failure is only logged, and entries parsed before the
                        // failure stay registered.
                        SplitInfoManagerService.getInstance().update(body, url);
                    } catch (Exception e) {
                        SplitLog.e(TAG, "bad split info from " + url, e);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    SplitLog.e(TAG, "no split info from " + url + ": " + code + " " + msg);
                }
            });
        }
    }

    /**
     * Back to the app's own split info: fetched again, it replaces the upgraded entries of the same
     * names (a split that only an upgrade listed stays).
     */
    public static void degradationAppSplits(Context context) {
        // Uses the configuration of the current instance, so this throws if init has not run.
        fetchSplitInfo(instance().configuration);
    }

    /**
     * Takes the upgraded split info ({"splits":[…]} with absolute urls) as the app's.
     */
    public static void upgradeAppSplits(Context context, org.json.JSONObject splitDetails, SplitApkUpgradeCallback callback) {
        // onStartInstall always comes first, with update true and a null ignore value, before any
        // parsing.
        callback.onStartInstall(true, null);
        try {
            SplitInfoManagerService service = SplitInfoManagerService.getInstance();
            // A null infoUrl means every url in the JSON must be absolute. The names update
            // returns are mapped back to SplitInfo objects and copied into a new list. Any
            // exception, such as a malformed url, becomes onError(-1, message), and a missing
            // message becomes "null".
            callback.onUpdateSuccess(new ArrayList<>(service.getSplitInfos(context, service.update(splitDetails.toString(), null))));
        } catch (Exception e) {
            callback.onError(-1, String.valueOf(e.getMessage()));
        }
    }

    public static AabFramework instance() {
        if (instance == null) throw new IllegalStateException("AabFramework.init was not called");
        return instance;
    }

    public static boolean isInit() {
        return instance != null;
    }

    public SplitConfiguration getSplitConfiguration() {
        return configuration;
    }

    public IAabModuleInstallManager getAabModuleInstallManager() {
        return installManager;
    }

    public void setAabModuleInstallManager(IAabModuleInstallManager installManager) {
        this.installManager = installManager;
    }

    /**
     * Fetches the split info at url and downloads and installs (without loading) the splits it
     * lists.
     */
    public void preloadSplitsByUrl(Context context, final String url, final SplitPreloadCallback callback) {
        configuration.getDownloader().startDownloadSplitInfo(url, new ResponseCallBack() {
            @Override
            public void onCompleted(String body) {
                final List<String> names;
                try {
                    // The parsed names are merged into the shared split info right away, even if
                    // the install that follows fails.
                    names = SplitInfoManagerService.getInstance().update(body, url);
                } catch (Exception e) {
                    callback.onError(-1, "bad split info: " + e.getMessage());
                    return;
                }
                final SplitInstallManager manager = SplitInstallManagerFactory.create(AabFramework.this.context);
                // Drops splits that Play Core already reports as installed. For example, names [a,
                // b] with a installed leaves [b]. An empty remainder is reported as success at
                // once, without opening a session.
                names.removeAll(manager.getInstalledModules());
                if (names.isEmpty()) {
                    callback.onPreloadResult(true);
                    return;
                }
                SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
                for (String name : names) builder.addModule(name);
                // A one-element array lets both anonymous listeners share the session id. The id
                // is stored only when startInstall succeeds and is 0 until then.
                final int[] session = new int[1];
                final SplitInstallStateUpdatedListener listener = new SplitInstallStateUpdatedListener() {
                    @Override
                    public void onStateUpdate(SplitInstallSessionState state) {
                        // Updates whose session id differs from the stored one are ignored.
                        if (state.sessionId() != session[0]) return;
                        // Only terminal statuses end the listener: INSTALLED reports success,
                        // FAILED or CANCELED report Play Core's error code, and intermediate
                        // statuses pass through without action.
                        if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                            manager.unregisterListener(this);
                            callback.onPreloadResult(true);
                        } else if (state.status() == SplitInstallSessionStatus.FAILED
                                || state.status() == SplitInstallSessionStatus.CANCELED) {
                            manager.unregisterListener(this);
                            callback.onError(state.errorCode(), "preload of " + state.moduleNames() + " failed");
                        }
                    }
                };
                // Registered before startInstall, so status updates for the new session have a
                // listener when they are delivered.
                manager.registerListener(listener);
                manager.startInstall(builder.build()).addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer sessionId) {
                        session[0] = sessionId;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // If the request itself is refused, the listener is removed and the error
                        // is reported with code -1.
                        manager.unregisterListener(listener);
                        callback.onError(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // A failed split-info download passes the downloader's code and message on
                // unchanged.
                callback.onError(code, msg);
            }
        });
    }
}
