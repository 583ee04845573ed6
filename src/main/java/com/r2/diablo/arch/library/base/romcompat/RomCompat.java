/*
 * Picks one ROM-specific implementation on first use of get(), through RomCompatResolver, and
 * reuses it afterwards. Callers check isActionSupport and then call startRomActivity, whose
 * implementations build an Intent and pass it to startActivity. startActivity wraps the intent in
 * a StartActivityTask, which listens for app status changes, launches the activity, and one second
 * later reports success or failure depending on whether the app has left the foreground. After a
 * successful check, the app's next return to the foreground is reported as the page being
 * finished, and the task unregisters.
 */
package com.r2.diablo.arch.library.base.romcompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.environment.ActivityStatusManager;
import com.r2.diablo.arch.library.base.romcompat.impl.BaseRomCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * RomCompat classes.
 * <p>
 * 本类仅提供核心功能：根据 Rom 而启动指定 Activity
 */
public abstract class RomCompat {

    /**
     * 跳转到清理空间界面
     * Oppo
     */
    public final static String ACTION_CLEAN_DEVICE_STORAGE = "clean_device_storage";
    /**
     * 跳转到应用使用情况设置界面
     */
    public final static String ACTION_APP_USAGE_SETTING = "app_usage_setting";
    /**
     * 打开 Floating 弹窗
     */
    public final static String ACTION_OPEN_FLOATING = "open_floating";


    /**
     * Single instance.
     * <p>
     * 根据所在 Rom 而解析出对应的 Compat
     */
    private static RomCompat sInstance;


    /**
     * Receives a launch's outcome: onStartActivity when the app went to the background within the
     * delay, onStartActivityFail when launching threw or the app stayed in front, and
     * onFinishActivity with an empty Bundle when the app returns after a success.
     */
    public interface StartRomActivityCallback {
        void onStartActivity();

        void onStartActivityFail();

        void onFinishActivity(Bundle in);
    }

    /**
     * Rom Compat task implementation.
     * <p>
     * 启动 Activity task.
     */
    public static class StartActivityTask implements ActivityStatusManager.AppStatusListener {

        /**
         * Milliseconds to wait after startActivity before checking whether the app has gone to the
         * background.
         */
        private static final long DELAY_DETECT_START = 1000;

        /**
         * Holds a strong reference to the latest started task, and so to its context, until
         * recycle clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private static StartActivityTask sCurrentTask;

        private Context context;
        private Intent intent;
        private StartRomActivityCallback callback;
        /**
         * Becomes true only when the delayed check runs, so a return to the foreground before the
         * check is not reported as finished.
         */
        private boolean hasCheckStart = false;

        public StartActivityTask(Context context, Intent intent, StartRomActivityCallback callback) {
            this.context = context;
            this.intent = intent;
            this.callback = callback;
        }


        private void notifyOnFinishSetting() {
            Log.i("RomCompat", "RomCompat >> StartActivity >> Finish!");
            if (this.callback != null) {
                this.callback.onFinishActivity(Bundle.EMPTY);
            }
            // Recycling here means finish is reported at most once per task.
            this.recycle();
        }

        private void notifyOnStartSettingFail() {
            Log.w("RomCompat", "RomCompat >> StartActivity >> Fail!");
            if (this.callback != null) {
                callback.onStartActivityFail();
                // Clearing the callback ensures nothing else reaches it after a failure.
                callback = null;
            }
            this.recycle();
        }

        /**
         * Does not recycle, so the task stays registered and can report the later return to the
         * foreground.
         */
        private void notifyOnStartSettingSuccess() {
            Log.i("RomCompat", "RomCompat >> StartActivity >> Success.");
            if (this.callback != null) {
                this.callback.onStartActivity();
            }
        }

        private void recycle() {
            Log.d("RomCompat", "RomCompat >> StartActivity >> Recycled.");
            // After unregistering, no more app status events reach this task.
            ActivityStatusManager.getInstance().unregisterAppStatusListener(this);
            callback = null;
            sCurrentTask = null;
        }

        @Override
        public void onAppIntoForeground() {
            if (hasCheckStart) {
                notifyOnFinishSetting();
            }
        }

        @Override
        public void onAppIntoBackground() {
            // do nothing.
        }

        public void start() {
            // A null context or intent returns without calling the callback.
            if (context == null) {
                Log.w("RomCompat", "Argument 'context' is null!");
                return;
            }
            if (intent == null) {
                Log.w("RomCompat", "Argument 'intent' is null!");
                return;
            }

            // Registering before the launch puts the listener in place before the new activity can
            // push the app to the background.
            sCurrentTask = this;
            ActivityStatusManager.getInstance().registerAppStatusListener(this);
            try {
                // setFlags replaces any flags already on the intent with NEW_TASK alone, which
                // lets a non-Activity context start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // If the launch throws, for example because no activity matches the intent,
                // failure is reported at once and no delayed check is scheduled.
                this.notifyOnStartSettingFail();
                return;
            }
            // Posting to the main looper runs the check on the main thread, whatever thread called
            // start.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasCheckStart = true;
                    // If the target page opened, the app is in the background after 1000 ms and
                    // the launch counts as a success; if the app is still in front, it counts as a
                    // failure.
                    if (!ActivityStatusManager.getInstance().isAppForeground()) {
                        notifyOnStartSettingSuccess();
                    } else {
                        notifyOnStartSettingFail();
                    }
                }
            }, DELAY_DETECT_START);
        }

    }


    /**
     * 查看当前系统支持的 Rom 操作集合.
     */
    private Set<String> mSupportedActionSet = null;

    /**
     * 获取当前 Rom compat 实例.
     */
    public static RomCompat get() {
        if (sInstance == null) {
            // Only the first caller to get here resolves the instance; later calls return the same
            // object.
            synchronized (RomCompat.class) {
                if (sInstance == null) {
                    sInstance = RomCompatResolver.resolve();
                    Log.d("RomCompat", String.format("RomCompat >> resolve for this device, rom: %s, ver: %s", RomUtil.getName(), RomUtil.getVersion()));
                }
            }
        }
        return sInstance;
    }


    /**
     * 查看当前操作 Rom 是否支持传入的 action
     *
     * @param action operation
     */
    public final boolean isActionSupport(String action) {
        synchronized (this) {
            // The set is built once from getSupportedActions. A null or empty array gives an empty
            // set, so every action is then reported as unsupported.
            if (null == mSupportedActionSet) {
                HashSet<String> set = new HashSet<>();
                String[] supportedActions = this.getSupportedActions();
                if (supportedActions != null && supportedActions.length > 0) {
                    set.addAll(Arrays.asList(supportedActions));
                }

                mSupportedActionSet = set;
            }
        }
        return mSupportedActionSet.contains(action);
    }


    /**
     * 根据当前系统获取支持的操作流.
     */
    abstract public String[] getSupportedActions();

    /**
     * 根据当前系统及其版本而分支到对应的页面.
     *
     * @param context  Activity 解析的上下文，必要时可以传入 Activity 使用
     * @param action   跳转到目标页面
     * @param extra    跳转额外的数据
     * @param callback 跳转结果的监听
     */
    abstract public boolean startRomActivity(@NonNull Context context, @NonNull String action, @Nullable Bundle extra, @Nullable StartRomActivityCallback callback);


    /**
     * 启动目标页面.
     *
     * @param context  上下文，可以传入 Activity
     * @param intent   待启动的目标页面
     * @param callback 在启动中的状况
     */
    public final void startActivity(Context context, Intent intent, StartRomActivityCallback callback) {
        // Subclasses reach this branch when no intent was built for an action. The callback then
        // gets onStartActivityFail directly, without a task.
        if (null == intent) {
            Log.w("RomCompat", "RomCompat >> intent cannot be null on startActivity()");
            if (null != callback) {
                callback.onStartActivityFail();
            }
            return;
        }

        // 进行启动
        new RomCompat.StartActivityTask(context, intent, callback).start();
    }


    /**
     * Default Rom implementation.
     */
    public static class DefaultRomCompat extends BaseRomCompat {

        /**
         * 默认支持操作流.
         */
        @Override
        public String[] getSupportedActions() {
            // The default set leaves out ACTION_CLEAN_DEVICE_STORAGE.
            return new String[]{ACTION_APP_USAGE_SETTING, ACTION_OPEN_FLOATING};
        }
    }
}
