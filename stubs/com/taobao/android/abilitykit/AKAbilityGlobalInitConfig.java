// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityGlobalInitConfig (not served by
// any registry): the app's abilities by key and its log, UT and open-URL hooks, for
// AKAbilityEngine.init.
package com.taobao.android.abilitykit;

import java.util.HashMap;
import java.util.Map;

public class AKAbilityGlobalInitConfig {
    final Map<String, AKIBuilderAbility> abilities;
    final AKIAbilityRemoteDebugLog debugLog;
    final AKIUTAbility utTracker;
    final AKIOpenUrlAbility openUrl;

    private AKAbilityGlobalInitConfig(Builder builder) {
        abilities = builder.abilities;
        debugLog = builder.debugLog;
        utTracker = builder.utTracker;
        openUrl = builder.openUrl;
    }

    public static class Builder {
        private final Map<String, AKIBuilderAbility> abilities = new HashMap<>();
        private AKIAbilityRemoteDebugLog debugLog;
        private AKIUTAbility utTracker;
        private AKIOpenUrlAbility openUrl;

        public Builder withGlobalAbilityKitMap(HashMap<String, AKIBuilderAbility> map) {
            abilities.putAll(map);
            return this;
        }

        public Builder withAbilityRemoteDebugLog(AKIAbilityRemoteDebugLog log) {
            debugLog = log;
            return this;
        }

        public Builder withAbilityUTTracker(AKIUTAbility tracker) {
            utTracker = tracker;
            return this;
        }

        public Builder withAbilityOpenUrl(AKIOpenUrlAbility openUrl) {
            this.openUrl = openUrl;
            return this;
        }

        public AKAbilityGlobalInitConfig build() {
            return new AKAbilityGlobalInitConfig(this);
        }
    }
}
