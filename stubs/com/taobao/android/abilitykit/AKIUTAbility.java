// Stand-in for AbilityKit's UT tracking hook (not served by any registry): the engine reports each
// ability call to it.
package com.taobao.android.abilitykit;

import java.util.Map;

public interface AKIUTAbility {
    void trackCustomEvent(String page, int eventId, String arg1, Map<String, String> args);
}
