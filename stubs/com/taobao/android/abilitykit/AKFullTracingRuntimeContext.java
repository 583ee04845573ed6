// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKFullTracingRuntimeContext (not served
// by any registry): a runtime context of a traced call.
package com.taobao.android.abilitykit;

public class AKFullTracingRuntimeContext extends AKUIAbilityRuntimeContext {
}
