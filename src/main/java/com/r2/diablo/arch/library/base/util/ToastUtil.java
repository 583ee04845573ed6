/*
 * Shows Android toasts from any thread. Every public method funnels into showInner, which reposts
 * itself onto the main thread through TaskExecutor when needed, uses the application from
 * EnvironmentSettings when no context is given, and treats an Integer message as a string resource
 * id. The overloads without a context always show briefly.
 */
package com.r2.diablo.arch.library.base.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;

public class ToastUtil {

    public static void showToast(String text){
        showToastShort(EnvironmentSettings.getInstance().getApplication(), text);
    }

    public static void showToast(int resId){
        showToastShort(EnvironmentSettings.getInstance().getApplication(), resId);
    }

    public static void showToastLong(Context context, String text){
        showInner(context, text, true);
    }

    public static void showToastShort(Context context, String text){
        showInner(context, text, false);
    }

    private static void showInner(final Context context, final Object msg, final boolean longShow) {
        // The reposted call passes this check on the main looper and goes on to show the toast.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
					showInner(context, msg, longShow);
                }
            });
            return;
        }

        // Any exception while building or showing the toast is discarded, so a bad resource id
        // shows nothing.
        try {
            Context c =  context;
            if(c == null){
                c = EnvironmentSettings.getInstance().getApplication();
            }

            // The int overloads arrive here autoboxed; other messages go through toString(), and
            // null stays null.
            if(msg instanceof Integer) {
                Toast.makeText(c, (Integer)msg, (longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
            } else {
                Toast.makeText(c, msg == null ? null : msg.toString(), (longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
            }
        }catch (Exception e){
        }
    }

    public static void showToastLong(Context context, int resId){
        showInner(context, resId, true);
    }

    public static void showToastShort(Context context, int resId){
        showInner(context, resId, false);
    }

    /**
     * 若DEBUG为true，则进行Toast弹出，一般用于开发阶段进行提示
     */
    public static void showDebugToast(String content){
        if (GlobalConfig.DEBUG) {
            showToast(content);
        }
    }
}
