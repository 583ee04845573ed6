/*
 * Lets the app end the current process its own way after a preload completes, instead of the
 * receiver's plain self-kill.
 */
package alnevik.afu.core.preload;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface AfuPreloadCompleteListener {

    void onKillMyProcess(Context appContext, String currentProcessName);

    /**
     * 在退出所有的进程之后回调
     * @param appContext 上下文
     */
    void onAllProcessesKilled(Context appContext);
}
