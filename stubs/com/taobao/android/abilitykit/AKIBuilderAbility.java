// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKIBuilderAbility (not served by any
// registry): makes an ability for one call, from the page's model object.
package com.taobao.android.abilitykit;

public interface AKIBuilderAbility<T> {
    AKBaseAbility build(T pageModel);
}
