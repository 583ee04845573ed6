/*
 * Two environments, ONLINE and TEST, each exposing its int code (0 or 1) through getEnvMode.
 */
package com.brivovia.pre.lib.network.ok;

public enum EnvModeEnum {

    ONLINE(0),   //正式环境
    TEST(1);     //测试环境

    private int envMode;
    EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    public int getEnvMode() {
        return envMode;
    }
}
