/*
 * A process-wide singleton that creates media players for a player-type string. load() moves each
 * type's record in MediaPlayerLoadStateHelper out of uninitialized in one of two ways. Factories
 * usable at once become loaded or loadFailed synchronously. Factories whose classes come from a
 * dynamically loaded component pass through loading, and on success they receive the new class
 * loader. createMediaPlayer falls back to the system wrapper when the type is not loaded, and to
 * SafeMediaPlayerWrapper when no wrapper is made, so it always returns a player. The async
 * variants queue a LoadCallback until loading ends and post results to the main thread.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.api.IMediaPlayer;
import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.loader.LoadVideoPlayerFactoryCallback;
import com.r2.diablo.arch.component.uniformplayer.adapter.stub.AbsPlayerStubFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.stub.AliyunPlayerStubFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.stub.TaobaoPlayerStubFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.AbsMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.AliyunMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.IMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.SystemMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.adapter.wrapper.TaobaoMediaPlayerWrapperFactory;
import com.r2.diablo.arch.component.uniformplayer.init.VideoPlayerInitializer;
import com.r2.diablo.arch.component.uniformplayer.loader.FixedVideoPlayerFactoryLoader;
import com.r2.diablo.arch.component.uniformplayer.player.UniformMediaPlayer;
import com.r2.diablo.arch.component.uniformplayer.wrapper.SafeMediaPlayerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Media Player Factory
 */
public class MediaPlayerAdapter {

    /**
     * Holds the singleton, created lazily by getInstance.
     */
    public static MediaPlayerAdapter adapter = null;

    /**
     * Used by the overloads that take no type; initialize replaces it.
     */
    @Constant.PlayerType
    private String mDefaultPlayerType = "TAO_BAO";

    /**
     * Factories are cached per type. An unrecognised type caches null, so later lookups return
     * null without trying again.
     */
    private HashMap<String, IMediaPlayerWrapperFactory> mWrapperFactory = new HashMap<>();
    private HashMap<String, AbsPlayerStubFactory> mStubFactory = new HashMap<>();

    private Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Async create results are posted through this handler so they reach callers on the main
     * thread.
     */
    private Handler mMinHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting on a load still in progress; the loader callbacks fire them once and then
     * clear the list.
     */
    private ArrayList<LoadCallback> mWaitLoadCallbacks = new ArrayList<>();

    private MediaPlayerAdapter() {
    }

    /**
     * Synchronised so that concurrent first calls still create only one instance.
     */
    public static synchronized MediaPlayerAdapter getInstance() {
        if (adapter == null) {
            adapter = new MediaPlayerAdapter();
        }
        return adapter;
    }

    /**
     * Only two type strings get a stub factory; any other string, the system type included, caches
     * and returns null.
     */
    private AbsPlayerStubFactory getStubFactory(@Constant.PlayerType String playerType) {
        if (!mStubFactory.containsKey(playerType)) {
            AbsPlayerStubFactory factory = null;
            if (playerType.equals("TAO_BAO")) {
                factory = new TaobaoPlayerStubFactory();
            } else if (playerType.equals("ALI_YUN")) {
                factory = new AliyunPlayerStubFactory();
            }
            mStubFactory.put(playerType, factory);
        }
        return mStubFactory.get(playerType);
    }

    /**
     * Recognises three type strings; any other string yields null.
     */
    private IMediaPlayerWrapperFactory getWrapperFactory(@Constant.PlayerType String playerType) {
        if (!mWrapperFactory.containsKey(playerType)) {
            IMediaPlayerWrapperFactory factory = null;
            if (playerType.equals("SYSTEM")) {
                factory = new SystemMediaPlayerWrapperFactory();
            } else if (playerType.equals("TAO_BAO")) {
                factory = new TaobaoMediaPlayerWrapperFactory();
            } else if (playerType.equals("ALI_YUN")) {
                factory = new AliyunMediaPlayerWrapperFactory();
            }
            mWrapperFactory.put(playerType, factory);
        }
        return mWrapperFactory.get(playerType);
    }

    /**
     * Starts the load if needed, then acts on the resulting state. After load() the state is never
     * uninitialized, so one branch always runs: loaded or failed call back at once on the caller's
     * thread, and loading queues the callback.
     */
    private void monitorLoad(Context context, @Constant.PlayerType String playerType, LoadCallback callback) {
        load(context, playerType);

        MediaPlayerLoadState playerState = MediaPlayerLoadStateHelper.getInstance().getMediaPlayerState(playerType);
        if (playerState.getLoadState() == MediaPlayerLoadState.LoadState.loaded) {
            callback.onSuccess();
        } else if (playerState.getLoadState() == MediaPlayerLoadState.LoadState.loadFailed) {
            // A failure that was already recorded is reported as code -1 with an empty message,
            // since the original error is not kept.
            callback.onError(-1, "");
        } else if (playerState.getLoadState() == MediaPlayerLoadState.LoadState.loading) {
            mWaitLoadCallbacks.add(callback);
        }
    }

    /**
     * 创建一个播放器，默认参数是初始化参数控制的播放器
     */
    public IMediaPlayer createMediaPlayer(Context context) {
        return createMediaPlayer(context, mDefaultPlayerType);
    }

    /**
     * 异步创建一个播放器
     */
    public void createMediaPlayerAsync(final Context context, @Constant.PlayerType final String playerType,
                                       final CreateMediaPlayerCallback callback) {
        // Both outcomes produce a player. When loading failed, createMediaPlayer falls back to the
        // system wrapper, so the caller still gets onSuccess.
        monitorLoad(context, playerType, new LoadCallback() {
            @Override
            public void onSuccess() {
                // The player is built on whichever thread invoked onSuccess; only delivery to the
                // callback moves to the main thread.
                final IMediaPlayer mediaPlayer = createMediaPlayer(context, playerType);
                mMinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            callback.onSuccess(mediaPlayer);
                        } else {
                            callback.onError(-1, "");
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                final IMediaPlayer mediaPlayer = createMediaPlayer(context, playerType);
                mMinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            callback.onSuccess(mediaPlayer);
                        } else {
                            callback.onError(-1, "");
                        }
                    }
                });
            }
        });
    }

    /**
     * 创建一个播放器，默认参数是初始化参数控制的播放器
     */
    @Deprecated
    public Object createMediaPlayerStub(Context context) {
        return createMediaPlayerStub(context, mDefaultPlayerType);
    }


    /**
     * 异步创建一个播放器的Stub代理
     */
    @Deprecated
    public void createMediaPlayerStubAsync(final Context context, @Constant.PlayerType final String playerType,
                                           final CreatePlayerStubCallback callback) {

        // Unlike createMediaPlayerAsync, a load failure here is passed straight to the caller with
        // its code and message, without moving it to the main thread.
        monitorLoad(context, playerType, new LoadCallback() {
            @Override
            public void onSuccess() {
                // This is null when the type has no stub factory, which the posted runnable
                // reports as onError(-1, "").
                final Object mediaPlayer = createMediaPlayerStub(context, playerType);
                mMinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            callback.onSuccess(mediaPlayer);
                        } else {
                            callback.onError(-1, "");
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }
        });
    }

    /**
     * 初始化方法，可以根据传入的playerType标记决定factory获取哪种类型，如果不执行默认使用淘宝
     */
    public void initialize(final Context context, @Constant.PlayerType final String playerType) {
        // The default is set before loading, so later calls without a type use this player type.
        mDefaultPlayerType = playerType;
        load(context, playerType);
    }

    /**
     * Acts only from the uninitialized state, so repeated calls while a load is in progress, done,
     * or failed return at once. Retrying after a failure needs
     * MediaPlayerLoadStateHelper.resetMediaPlayerState first.
     */
    public void load(final Context context, @Constant.PlayerType final String playerType) {

        final MediaPlayerLoadState playerState = MediaPlayerLoadStateHelper.getInstance().getMediaPlayerState(playerType);
        if (playerState.getLoadState() != MediaPlayerLoadState.LoadState.uninitialized) {
            return;
        }

        final IMediaPlayerWrapperFactory factory = getWrapperFactory(playerType);
        // A null factory for an unrecognised type fails instanceof and is marked loaded.
        // createMediaPlayer then gets null from getWrapperFactory and ends up with
        // SafeMediaPlayerWrapper.
        if (!(factory instanceof AbsMediaPlayerWrapperFactory)) {
            playerState.setLoadState(MediaPlayerLoadState.LoadState.loaded);
            return;
        }
        final AbsMediaPlayerWrapperFactory dynamicAbleFactory = (AbsMediaPlayerWrapperFactory) factory;
        // When the classes need no dynamic loading, the outcome is decided synchronously by
        // whether they can be found.
        if (!dynamicAbleFactory.isFromDynamic(context)) {
            if (dynamicAbleFactory.canFindClass(context)) {
                playerState.setLoadState(MediaPlayerLoadState.LoadState.loaded);
            } else {
                playerState.setLoadState(MediaPlayerLoadState.LoadState.loadFailed);
            }
            return;
        }
        // Marking the type as loading before execute makes later load calls return early and makes
        // monitorLoad queue its callbacks.
        playerState.setLoadState(MediaPlayerLoadState.LoadState.loading);
        VideoPlayerInitializer.execute(context.getApplicationContext(),
                playerType, new LoadVideoPlayerFactoryCallback() {
                    @Override
                    public void onLoadVideoPlayerFactorySuccess() {

                        // The same class loader goes to the wrapper factory, the stub factory and
                        // the state record, so later creations resolve player classes through it.
                        final ClassLoader dynamicClassLoader = FixedVideoPlayerFactoryLoader
                                .getInstance(context.getApplicationContext()).getFactoryLoader(playerType)
                                .getClassLoader();
                        dynamicAbleFactory.setDynamicClassloader(dynamicClassLoader);
                        AbsPlayerStubFactory stubFactory = getStubFactory(playerType);
                        if (stubFactory != null) {
                            stubFactory.setDynamicClassloader(dynamicClassLoader);
                        }
                        playerState.setDynamicClassLoader(dynamicClassLoader);
                        // The type is marked loaded before waiters run, so their createMediaPlayer
                        // calls use this type's factory instead of the system fallback.
                        playerState.setLoadState(MediaPlayerLoadState.LoadState.loaded);

                        for (LoadCallback callback : mWaitLoadCallbacks) {
                            callback.onSuccess();
                        }
                        mWaitLoadCallbacks.clear();
                    }

                    @Override
                    public void onLoadVideoPlayerFactoryFail(int errCode, String errMsg) {
                        // Waiters get the error; a createMediaPlayerAsync listener still builds a
                        // player backed by the system wrapper in response.
                        playerState.setLoadState(MediaPlayerLoadState.LoadState.loadFailed);
                        for (LoadCallback callback : mWaitLoadCallbacks) {
                            callback.onError(errCode, errMsg);
                        }
                        mWaitLoadCallbacks.clear();
                    }
                });
    }

    /**
     * 创建一个播放器
     */
    public IMediaPlayer createMediaPlayer(Context context, @Constant.PlayerType String playerType) {
        // 强制执行一次 Load，用于保持之前的功能，保证先 Load 再调用到当前方法。兼容性！
        load(context, playerType);

        // If the load is still in progress or has failed, the system wrapper is used, so callers
        // never wait on this path.
        IMediaPlayerWrapperFactory factory = null;
        if (MediaPlayerLoadStateHelper.getInstance().getMediaPlayerState(playerType).getLoadState() == MediaPlayerLoadState.LoadState.loaded) {
            factory = getWrapperFactory(playerType);
        } else {
            // 如果没 Loaded 直接使用系统播放器
            factory = getWrapperFactory("SYSTEM");
        }

        IMediaPlayerWrapper wrapper = null;
        if (factory != null) {
            wrapper = factory.createMediaPlayerWrapper(context);
        }

        // 没能创建 wrapper 时使用安全的空实现
        if (wrapper == null) {
            // Guarantees the method never returns null, even when a factory is missing or returns
            // no wrapper.
            wrapper = new SafeMediaPlayerWrapper();
        }
        return new UniformMediaPlayer(wrapper);
    }

    /**
     * 创建一个播放器Stub代理
     */
    @Deprecated
    public Object createMediaPlayerStub(Context context, @Constant.PlayerType String playerType) {
        // 强制执行一次 Load，用于保持之前的功能，保证先 Load 再调用到当前方法。兼容性！
        load(context, playerType);

        // Unlike createMediaPlayer there is no fallback here; a type that is not loaded gives
        // null.
        if (MediaPlayerLoadStateHelper.getInstance().getMediaPlayerState(playerType).getLoadState() != MediaPlayerLoadState.LoadState.loaded) {
            return null;
        }

        AbsPlayerStubFactory absPlayerStubFactory = getStubFactory(playerType);
        if (absPlayerStubFactory != null) {
            return absPlayerStubFactory.createPlayerStub(context);
        }
        return null;
    }

    /**
     * Receives the stub object on success, or an error code and message.
     */
    public interface CreatePlayerStubCallback {
        void onSuccess(Object playerStub);

        void onError(int errorCode, String msg);
    }

    /**
     * Receives results from createMediaPlayerAsync on the main thread.
     */
    public interface CreateMediaPlayerCallback {
        void onSuccess(IMediaPlayer mediaPlayer);

        void onError(int errorCode, String msg);
    }

    /**
     * Notified once when a type's load ends, either synchronously from monitorLoad or later from
     * the loader callbacks.
     */
    public interface LoadCallback {
        void onSuccess();

        void onError(int errorCode, String msg);
    }
}
