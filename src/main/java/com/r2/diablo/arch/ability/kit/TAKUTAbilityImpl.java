/*
 * Passes each engine tracking event straight to UT, with no buffering or filtering.
 */
package com.r2.diablo.arch.ability.kit;

import com.taobao.android.abilitykit.AKIUTAbility;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

/**
 * The engine's UT hook: each event goes to UT's default tracker as a custom hit.
 */
public class TAKUTAbilityImpl implements AKIUTAbility {
    @Override
    public void trackCustomEvent(String page, int eventId, String arg1, Map<String, String> args) {
        // The two arguments after arg1 are left null, and args goes in as the event's properties.
        UTAnalytics.getInstance().getDefaultTracker()
                .send(new UTOriginalCustomHitBuilder(page, eventId, arg1, null, null, args).build());
    }
}
