// Stand-in for Play Core's split install API (com.google.android.play.core, not served by any
// registry): the called members only.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

public final class SplitInstallRequest {
    private final List<String> moduleNames;

    private SplitInstallRequest(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    public static final class Builder {
        private final List<String> moduleNames = new ArrayList<>();

        public Builder addModule(String moduleName) {
            if (!moduleNames.contains(moduleName)) moduleNames.add(moduleName);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(new ArrayList<>(moduleNames));
        }
    }
}
