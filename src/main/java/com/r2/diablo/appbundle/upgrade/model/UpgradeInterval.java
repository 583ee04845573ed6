/*
 * String values for the prompt interval, compared by showEveryTime and showOnce.
 */
package com.r2.diablo.appbundle.upgrade.model;

public @interface UpgradeInterval {
    /**
     * 每次都会展示升级提示框
     */
    String EVERY = "EVERY";

    /**
     * 只提示一次升级提示框
     */
    String ONCE = "ONCE";

}
