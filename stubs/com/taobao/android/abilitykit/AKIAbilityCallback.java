// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKIAbilityCallback (not served by any
// registry): a later result of an ability, under a callback type such as "success" or "failure".
package com.taobao.android.abilitykit;

public interface AKIAbilityCallback {
    void callback(String type, AKAbilityExecuteResult result);
}
