/*
 * Holds immutable settings made by a mutable Builder whose setters chain. build copies each
 * builder field into package-private finals, which DiablobaseData reads directly. The maps are not
 * copied: the settings keep the builder's HashMap references, so later changes to those maps show
 * through.
 */
package com.r2.diablo.base.data;

import java.util.HashMap;

/** How DiablobaseData sets its mtop clients up (InitMtop builds it at launch). */
public class DiablobaseDataSettings {
    /**
     * Passed to MtopHelper.initMtop as the client config; null if it was never set.
     */
    final HashMap<String, String> clientConfig;
    final boolean enabledMasoX;
    final HashMap<String, Object> parameters;
    final boolean enabledMTop;
    /**
     * Both index values default to 0 when unset, and DiablobaseData passes them to initMtop
     * unchanged.
     */
    final int onlineAppKeyIndex;
    final int dailyAppKeyIndex;
    /**
     * Defaults to 0 and is forwarded to initMtop as given.
     */
    final int envType;
    /**
     * Passed to initMtop as the instance id; null when unset.
     */
    final String instanceId;
    /**
     * Forwarded to initMtop, and also used by getInnerMtop as the inner client's ttid; null when
     * unset.
     */
    final String ttid;

    private DiablobaseDataSettings(Builder builder) {
        clientConfig = builder.clientConfig;
        enabledMasoX = builder.enabledMasoX;
        parameters = builder.parameters;
        enabledMTop = builder.enabledMTop;
        onlineAppKeyIndex = builder.onlineAppKeyIndex;
        dailyAppKeyIndex = builder.dailyAppKeyIndex;
        envType = builder.envType;
        instanceId = builder.instanceId;
        ttid = builder.ttid;
    }

    /**
     * Fields start at Java defaults: null maps and strings, false flags and zero ints. Each build
     * captures the current values, so one Builder can produce several settings objects, and those
     * objects share its maps.
     */
    public static final class Builder {
        private HashMap<String, String> clientConfig;
        private boolean enabledMasoX;
        private HashMap<String, Object> parameters;
        private boolean enabledMTop;
        private int onlineAppKeyIndex;
        private int dailyAppKeyIndex;
        private int envType;
        private String instanceId;
        private String ttid;

        public Builder setClientConfig(HashMap<String, String> clientConfig) {
            this.clientConfig = clientConfig;
            return this;
        }

        public Builder setEnabledMasoX(boolean enabledMasoX) {
            this.enabledMasoX = enabledMasoX;
            return this;
        }

        public Builder setParameters(HashMap<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setEnabledMTop(boolean enabledMTop) {
            this.enabledMTop = enabledMTop;
            return this;
        }

        public Builder setOnlineAppKeyIndex(int onlineAppKeyIndex) {
            this.onlineAppKeyIndex = onlineAppKeyIndex;
            return this;
        }

        public Builder setDailyAppKeyIndex(int dailyAppKeyIndex) {
            this.dailyAppKeyIndex = dailyAppKeyIndex;
            return this;
        }

        public Builder setEnvType(int envType) {
            this.envType = envType;
            return this;
        }

        public Builder setInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder setTtid(String ttid) {
            this.ttid = ttid;
            return this;
        }

        public DiablobaseDataSettings build() {
            return new DiablobaseDataSettings(this);
        }
    }
}
