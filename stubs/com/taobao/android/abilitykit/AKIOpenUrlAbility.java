// Stand-in for AbilityKit's URL-opening hook (not served by any registry): opens a URL for an
// ability.
package com.taobao.android.abilitykit;

import android.content.Context;

public interface AKIOpenUrlAbility {
    boolean openUrl(Context context, String url);
}
