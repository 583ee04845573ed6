package com.r2.diablo.appbundle.upgrade.model;

/**
 * 升级类型
 */
public @interface UpgradeType {

    /**
     * FORCE 强制升级
     */
    String FORCE = "FORCE";

    /**
     * AFU 静默更新
     */
    String AFU = "AFU";

    /**
     * POP_UP 弹出升级窗口
     */
    String POP_UP = "POP_UP";

    /**
     * App Bundle 升级
     */
    String APP_BUNDLE = "APP_BUNDLE";

}
