// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKIAbilityRemoteDebugLog (not served by
// any registry): where the engine writes its debug log.
package com.taobao.android.abilitykit;

public interface AKIAbilityRemoteDebugLog {
    void logv(String tag, String msg);
    void logv(String tag, String msg, String extra);
    void logv(String tag, String... msgs);
    void logd(String tag, String msg);
    void logd(String tag, String msg, String extra);
    void logd(String tag, String... msgs);
    void logi(String tag, String msg);
    void logi(String tag, String msg, String extra);
    void logi(String tag, String... msgs);
    void logw(String tag, String msg);
    void logw(String tag, String msg, String extra);
    void logw(String tag, String msg, Throwable throwable);
    void logw(String tag, String... msgs);
    void loge(String tag, String msg);
    void loge(String tag, String msg, String extra);
    void loge(String tag, String msg, Throwable throwable);
    void loge(String tag, String... msgs);
}
