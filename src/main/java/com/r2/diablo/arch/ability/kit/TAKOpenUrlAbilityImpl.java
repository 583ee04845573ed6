/*
 * Opens links for the ability engine through the app's navigation.
 */
package com.r2.diablo.arch.ability.kit;

import android.content.Context;
import android.text.TextUtils;

import com.r2.diablo.arch.component.navigation.Navigation;

/**
 * The engine's open-URL hook: opens the URL through the app's navigation.
 */
public class TAKOpenUrlAbilityImpl implements com.taobao.android.abilitykit.AKIOpenUrlAbility {
    @Override
    public boolean openUrl(Context context, String url) {
        // A null or empty url returns false without parsing; otherwise the result is whatever
        // jumpTo reports.
        return !TextUtils.isEmpty(url) && Navigation.Action.parse(url, null).jumpTo();
    }
}
