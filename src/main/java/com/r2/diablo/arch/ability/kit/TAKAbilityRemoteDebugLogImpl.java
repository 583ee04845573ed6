/*
 * Implements the ability kit's remote debug log interface with every method left empty, so all
 * verbose, debug, info, warning and error messages passed in are discarded.
 * TAKAbilityEngineWrapper installs it through withAbilityRemoteDebugLog when building the engine
 * config. Nothing is stored or forwarded.
 */
package com.r2.diablo.arch.ability.kit;

import com.taobao.android.abilitykit.AKIAbilityRemoteDebugLog;

public class TAKAbilityRemoteDebugLogImpl implements AKIAbilityRemoteDebugLog {


    @Override
    public void logv(String s, String s1) {
    }

    @Override
    public void logv(String s, String s1, String s2) {

    }

    @Override
    public void logv(String s, String... strings) {

    }

    @Override
    public void logd(String s, String s1) {

    }

    @Override
    public void logd(String s, String s1, String s2) {

    }

    @Override
    public void logd(String s, String... strings) {

    }

    @Override
    public void logi(String s, String s1) {

    }

    @Override
    public void logi(String s, String s1, String s2) {

    }

    @Override
    public void logi(String s, String... strings) {

    }

    @Override
    public void logw(String s, String s1) {

    }

    @Override
    public void logw(String s, String s1, String s2) {

    }

    /**
     * The Throwable overloads are empty too, so exceptions handed to them are neither printed nor
     * rethrown.
     */
    @Override
    public void logw(String s, String s1, Throwable throwable) {

    }

    @Override
    public void logw(String s, String... strings) {

    }

    @Override
    public void loge(String s, String s1) {

    }

    @Override
    public void loge(String s, String s1, String s2) {

    }

    @Override
    public void loge(String s, String s1, Throwable throwable) {

    }

    @Override
    public void loge(String s, String... strings) {

    }
}
