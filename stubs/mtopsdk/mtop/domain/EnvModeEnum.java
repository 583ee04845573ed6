// Stand-in for the mtop SDK's mtopsdk.mtop.domain.EnvModeEnum (not served by any registry): the
// gateway environment, which picks the online, pre-release or daily domain of a client; its
// envMode is the number the SDKs take (0 online, 1 pre-release, 2 daily).
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE(0),
    @Deprecated PREPARE(1),
    TEST(2);

    private final int envMode;

    EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    public int getEnvMode() {
        return envMode;
    }
}
