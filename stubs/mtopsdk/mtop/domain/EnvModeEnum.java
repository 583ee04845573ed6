// Stand-in for the mtop SDK's mtopsdk.mtop.domain.EnvModeEnum (not served by any registry): the
// gateway environment, which picks the online, pre-release or daily domain of a client.
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST
}
