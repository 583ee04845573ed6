// Stand-in for Orange (remote config SDK): the constants the app passes to OConfig.
package com.taobao.orange;

public final class OConstant {
    private OConstant() {
    }

    public enum SERVER {TAOBAO, YOUKU}

    public enum UPDMODE {O_XMD, O_EVENT, O_ALL}

    public enum ENV {
        ONLINE(0), PREPARE(1), TEST(2);

        private final int envMode;

        ENV(int envMode) {
            this.envMode = envMode;
        }

        public int getEnvMode() {
            return envMode;
        }
    }
}
