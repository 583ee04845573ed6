// Stand-in for Orange (remote config SDK): the settings OrangeConfig.init takes.
package com.taobao.orange;

public class OConfig {
    public int env;
    public String appKey;
    public String appVersion;
    public int serverType;
    public int indexUpdateMode;
    public String[] probeHosts;
    public long time;

    public static class Builder {
        private final OConfig config = new OConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setEnv(int env) {
            config.env = env;
            return this;
        }

        public Builder setServerType(int serverType) {
            config.serverType = serverType;
            return this;
        }

        public Builder setIndexUpdateMode(int indexUpdateMode) {
            config.indexUpdateMode = indexUpdateMode;
            return this;
        }

        public Builder setProbeHosts(String[] probeHosts) {
            config.probeHosts = probeHosts;
            return this;
        }

        public Builder setTime(long time) {
            config.time = time;
            return this;
        }

        public OConfig build() {
            return config;
        }
    }
}
