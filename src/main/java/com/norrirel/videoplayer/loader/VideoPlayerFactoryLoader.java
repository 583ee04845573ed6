/*
 * Loads a video player factory object from a dynamically installed package and builds video
 * players from it through a reflective "invoke" call. load() first asks DynamicLoader for an
 * installed version; on success the factory is stored and an update check follows, on failure the
 * update check (download then DynamicLoader.loadNewVersion) becomes the only way to get a factory.
 * Callers arriving while a load runs are queued under mLock, and handleLoadSuccess or
 * handleLoadFail drains that queue and notifies the callbacks and the optional listener on the
 * main thread. As a DynamicLoadAdapter the class also tells DynamicLoader which class to build and
 * where the package is installed.
 */
package com.norrirel.videoplayer.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrirel.dynamicloader.DynamicLoader;
import com.norrirel.dynamicloader.VersionInfo;
import com.norrirel.dynamicloader.VersionPath;
import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.loader.log.L;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VideoPlayerFactoryLoader implements DynamicLoader.DynamicLoadAdapter {

    private static final String TAG = "VideoPlayerFactoryLoader";
    final Context mContext;
    /**
     * Guards mPendingCallback and the paired updates of mLoading, mFactory and mClassLoader.
     */
    private final byte[] mLock = new byte[0];
    /**
     * Used as a set (values are always null), so registering the same callback twice still gives a
     * single notification.
     */
    private final HashMap<LoadVideoPlayerFactoryCallback, Void> mPendingCallback = new HashMap<>();
    /**
     * Load results are posted here, so callbacks run on the main thread whichever thread finished
     * the load.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null means loaded(); it is written only in handleLoadSuccess.
     */
    private volatile Object mFactory;
    private ClassLoader mClassLoader;
    private OnLoadVideoPlayerFactoryListener mListener;
    /**
     * True from the load() call that starts DynamicLoader until handleLoadSuccess or
     * handleLoadFail; meanwhile further load() calls only enqueue.
     */
    private volatile boolean mLoading;
    @Constant.PlayerType
    private String mPlayerType;

    /**
     * Static, so the cached Method is shared by every loader instance.
     */
    private static Method sInvokeMethod;

    /** Calls the factory's reflective "invoke(String, Map)" entry point. */
    private static Object call(Object factory, String method, Map<String, Object> params) throws Throwable {
        if (factory == null) {
            throw new IllegalArgumentException("video factory object is null");
        }
        Method invokeMethod = sInvokeMethod;
        // Looks the method up again when the cached Method's class does not accept this factory,
        // such as a factory class from a different class loader; otherwise invoking the cached
        // Method would fail.
        if (invokeMethod == null || !invokeMethod.getDeclaringClass().isInstance(factory)) {
            invokeMethod = factory.getClass().getMethod("invoke", String.class, Map.class);
            sInvokeMethod = invokeMethod;
        }
        return invokeMethod.invoke(factory, method, params);
    }

    /**
     * Canonical paths resolve "..", so with dir /files/tmp a file /files/tmp/../uvp_1.so becomes
     * /files/uvp_1.so and is rejected; the appended separator stops a sibling such as /files/tmpx
     * matching; a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any failure, including a null factory before loading, yields null instead of an exception.
     */
    private static Object callNoThrow(Object factory, String method, Map<String, Object> params) {
        try {
            return call(factory, method, params);
        } catch (Throwable tr) {
            L.w(tr);
            return null;
        }
    }

    public VideoPlayerFactoryLoader(Context context) {
        this.mContext = context;
        // Player type used when the caller gives none; it selects the package name in
        // getVersionPath.
        this.mPlayerType = "TAO_BAO";
    }

    public VideoPlayerFactoryLoader(Context context, @Constant.PlayerType String playerType) {
        this.mContext = context;
        this.mPlayerType = playerType;
    }

    @Override
    public String getLoaderName() {
        return "uvp_loader";
    }

    @Override
    public String getTargetClassName() {
        // The factory is created as a plain Object with a no-argument constructor, so all later
        // use goes through call().
        return "java.lang.Object";
    }

    @Override
    public boolean needResourcesContext() {
        return false;
    }

    @Override
    public String getMiniVersionName() {
        return "1.2.3";
    }

    @Override
    public Class[] getTargetConstructorParamTypes() {
        return new Class[0];
    }

    @Override
    public Object[] getTargetConstructorParams(Context targetContext, VersionInfo loadedVersion) {
        return new Object[0];
    }

    /**
     * A null loadedVersion means no factory exists yet, so every failure here must reach
     * handleLoadFail or queued callbacks would never hear back; with a version already loaded,
     * failures only reach the listener, and a newer downloaded version is handed to loadNewVersion
     * without replacing mFactory.
     */
    private void checkNewVersion(VersionInfo loadedVersion) {
        // Snapshot so this check reports to the listener set when it started.
        final OnLoadVideoPlayerFactoryListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCheckVideoPlayerFactoryUpdateStart();
                }
            });
        }
        NGRequest.create().execute(new NGRequest.DataCallback() {
            @Override
            public void onFailure(int code, final String message) {
                L.w("VideoPlayerFactoryLoader video check update onFailure " + code + " " + message);
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The request's own code is logged but 0 is reported.
                            listener.onCheckVideoPlayerFactoryUpdateFail(0, message);
                        }
                    });
                }
                if (loadedVersion == null) {
                    handleLoadFail(0, message);
                }
            }

            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                // Null info and empty fields go through onFailure so they get the same listener
                // and first-load failure handling.
                if (updateInfo == null) {
                    onFailure(0, "update info is null");
                    return;
                }
                final String updateUrl = updateInfo.updateUrl;
                final String videoPlayerVersion = updateInfo.videoPlayerVersion;
                L.d("VideoPlayerFactoryLoader check version newVersion " + videoPlayerVersion + ", loaded version " + loadedVersion);
                if (TextUtils.isEmpty(updateUrl) || TextUtils.isEmpty(videoPlayerVersion)) {
                    onFailure(0, "version or url is empty");
                    return;
                }
                if (listener != null) {
                    listener.onCheckVideoPlayerFactoryUpdateSuccess();
                }
                // Downloads when nothing is loaded or the reported version compares greater than
                // the loaded one; otherwise the check ends with no further callback.
                if (loadedVersion == null || VersionInfo.compareStringVersion(videoPlayerVersion, loadedVersion.versionName) > 0) {
                    new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            // The download and the load of the new version run off the calling
                            // thread.
                            File downloadFile = new File(mContext.getFilesDir(), "tmp");
                            downloadFile.mkdirs();
                            final File newVersionFile = new File(downloadFile, "uvp_" + videoPlayerVersion + ".so");
                            // The version string comes from the update response and becomes part
                            // of the file name, so it is checked to keep the file inside tmp.
                            if (!isInsideDir(downloadFile, newVersionFile)) {
                                L.w("VideoPlayerFactoryLoader invalid version name " + videoPlayerVersion);
                                if (loadedVersion == null) {
                                    handleLoadFail(0, "invalid version name");
                                }
                                return null;
                            }
                            // Removes any leftover from an earlier attempt so the exists() check
                            // below reflects this download only.
                            newVersionFile.delete();
                            try {
                                DownloadUtil.downloadFile(updateUrl, newVersionFile, null);
                                // A download that returns without error but leaves no file is
                                // still treated as a failure.
                                if (!newVersionFile.exists()) {
                                    throw new Exception("Download file not exist");
                                }
                            } catch (Throwable tr) {
                                L.w("VideoPlayerFactoryLoader new version load download fail, sad!!!");
                                L.w(tr);
                                newVersionFile.delete();
                                if (loadedVersion == null) {
                                    handleLoadFail(0, getRootCause(tr).getMessage());
                                }
                                return null;
                            }
                            // The first argument is true only when a version is already loaded.
                            DynamicLoader.loadNewVersion(loadedVersion != null, mContext,
                                    loadedVersion == null ? null : loadedVersion.versionName,
                                    videoPlayerVersion, newVersionFile,
                                    VideoPlayerFactoryLoader.this,
                                    new DynamicLoader.OnDynamicLoadListener() {

                                        @Override
                                        public void onDynamicLoadStart() {

                                        }

                                        @Override
                                        public void onDynamicLoadFail(Throwable tr) {
                                            // The temporary download is removed whether the load
                                            // fails or succeeds.
                                            newVersionFile.delete();
                                            if (loadedVersion == null) {
                                                // Error code 1 marks a failure in DynamicLoader, 0 a
                                                // failure before it (update check, name check or
                                                // download).
                                                handleLoadFail(1, getRootCause(tr).getMessage());
                                            }
                                        }

                                        @Override
                                        public void onDynamicLoadSuccess(VersionInfo newVersionInfo, Object factory) {
                                            newVersionFile.delete();
                                            if (loadedVersion == null) {
                                                handleLoadSuccess(newVersionInfo.getClassLoader(), factory, true);
                                            }
                                        }
                                    });
                            return null;
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Follows getCause to the innermost throwable so the reported message comes from the deepest
     * cause; null in gives null out.
     */
    static Throwable getRootCause(Throwable tr) {
        Throwable targetTr = tr;
        if (targetTr != null) {
            while (targetTr.getCause() != null) {
                targetTr = targetTr.getCause();
            }
        }
        return targetTr;
    }

    /**
     * The queue is copied and cleared, and mLoading reset, under the lock, while notification
     * happens later on the main thread; a callback that calls load() again therefore starts a
     * fresh attempt instead of joining the finished one.
     */
    final void handleLoadFail(final int errorCode, final String error) {
        final Set<LoadVideoPlayerFactoryCallback> pendingCallback;
        synchronized (mLock) {
            mLoading = false;
            pendingCallback = new HashSet<>(mPendingCallback.keySet());
            mPendingCallback.clear();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoadVideoPlayerFactoryCallback callback : pendingCallback) {
                    if (callback != null) {
                        callback.onLoadVideoPlayerFactoryFail(errorCode, error);
                    }
                }
                OnLoadVideoPlayerFactoryListener listener = mListener;
                if (listener != null) {
                    listener.onLoadVideoPlayerFactoryFail(errorCode, error);
                }
            }
        });
    }

    /**
     * remote is true when the factory came from a freshly downloaded version, false for an
     * installed one.
     */
    final void handleLoadSuccess(ClassLoader classLoader, Object factory, final boolean remote) {
        final Set<LoadVideoPlayerFactoryCallback> pendingCallback;
        synchronized (mLock) {
            mClassLoader = classLoader;
            mFactory = factory;
            mLoading = false;
            pendingCallback = new HashSet<>(mPendingCallback.keySet());
            mPendingCallback.clear();
        }
        L.d("VideoPlayerFactoryLoader load video version " + getVersionName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoadVideoPlayerFactoryCallback callback : pendingCallback) {
                    if (callback != null) {
                        callback.onLoadVideoPlayerFactorySuccess();
                    }
                }
                OnLoadVideoPlayerFactoryListener listener1 = mListener;
                if (listener1 != null) {
                    listener1.onLoadVideoPlayerFactorySuccess(remote);
                }
            }
        });
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public String getVersionName() {
        // Null before loading or if the call fails; the result is cast to String.
        return (String) callNoThrow(mFactory, "getVersionName", null);
    }

    /**
     * Three cases: already loaded (notify at once), loading in progress (enqueue only), or idle
     * (enqueue and start DynamicLoader).
     */
    public void load(LoadVideoPlayerFactoryCallback callback) {
        if (!loaded()) {
            synchronized (mLock) {
                if (callback != null) {
                    mPendingCallback.put(callback, null);
                }
                if (mLoading) {
                    return;
                }
                mLoading = true;
            }
            DynamicLoader.loadExistVersion(mContext, this, new DynamicLoader.OnDynamicLoadListener() {

                @Override
                public void onDynamicLoadStart() {
                    final OnLoadVideoPlayerFactoryListener listener = mListener;
                    if (listener != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadVideoPlayerFactoryStart();
                            }
                        });
                    }
                }

                @Override
                public void onDynamicLoadFail(Throwable tr) {
                    // No installed version: the update check with null takes over and must report
                    // success or failure.
                    checkNewVersion(null);
                }

                @Override
                public void onDynamicLoadSuccess(VersionInfo version, Object factory) {
                    // The installed version is used at once, then checked for updates; a newer
                    // version is only installed for later, not swapped in.
                    handleLoadSuccess(version.getClassLoader(), factory, false);
                    checkNewVersion(version);
                }
            });
        } else {
            if (callback != null) {
                // On the main thread the callback runs synchronously; from other threads it is
                // posted so it still runs on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onLoadVideoPlayerFactorySuccess();
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadVideoPlayerFactorySuccess();
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the factory if needed, then asks it for a player of videoType; factory and invoke
     * failures both end in callback.onLoadVideoPlayerFail.
     */
    public void loadVideoPlayer(final String videoType, final Map<String, Object> params, final LoadVideoPlayerCallback callback) {
        load(new LoadVideoPlayerFactoryCallback() {
            @Override
            public void onLoadVideoPlayerFactorySuccess() {
                // A caller's map is changed in place by adding "video_type".
                Map<String, Object> targetParams = params;
                if (targetParams == null) {
                    targetParams = new HashMap<>();
                }
                targetParams.put("video_type", videoType);
                Object videoPlayer = null;
                try {
                    videoPlayer = call(mFactory, "getVideoPlayer", targetParams);
                } catch (Throwable tr) {
                    L.w(tr);
                    Throwable targetTr = getRootCause(tr);
                    // Invoke failures reuse this callback's own fail path so the caller sees a
                    // single failure route.
                    onLoadVideoPlayerFactoryFail(0, targetTr == null ? "invoke error" : targetTr.getMessage());
                    return;
                }
                if (videoPlayer == null) {
                    onLoadVideoPlayerFactoryFail(0, "Video Object is null");
                } else {
                    callback.onLoadVideoPlayerSuccess(videoPlayer);
                }
            }

            @Override
            public void onLoadVideoPlayerFactoryFail(int errorCode, String message) {
                callback.onLoadVideoPlayerFail(errorCode, message);
            }
        });
    }

    public boolean loaded() {
        synchronized (mLock) {
            return mFactory != null;
        }
    }

    /**
     * Not locked; readers copy the field before use.
     */
    public void setOnLoadVideoPlayerFactoryListener(OnLoadVideoPlayerFactoryListener listener) {
        mListener = listener;
    }

    @Override
    public VersionPath getVersionPath() {
        // An unrecognised player type gives an empty package name.
        return new VideoPlayerPath(VideoPlayerPath.apkNameFromPlayerType(mPlayerType));
    }
}
