/*
 * Lists the deployment environments, each with a numeric mode and a display alias, with lookups by
 * name and by mode.
 */
package com.r2.diablo.arch.mpass.settings.host;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.annotation.ModelRef;

@ModelRef
public enum NGEnv {
    ONLINE(0, "线上"),
    PREPARE(1, "预发"),
    TEST(2, "日常"),
    TEST_SANDBOX(3, "沙盒"),
    MOCK(4, "MOCK");

    private int mode;
    private String alias;

    NGEnv(int mode, String alias) {
        this.mode = mode;
        this.alias = alias;
    }

    /**
     * Checks a name against every constant; callers use it before the built-in valueOf(String),
     * which throws on unknown names.
     */
    public static boolean contains(String e) {
        NGEnv[] values = NGEnv.values();
        for (NGEnv item : values) {
            if (TextUtils.equals(item.name(), e)) {
                return true;
            }
        }
        return false;
    }

    public String getAlias() {
        return alias;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unknown modes fall back to ONLINE, e.g. valueOf(9) returns ONLINE rather than failing.
     */
    public static NGEnv valueOf(int mode) {
        NGEnv[] values = NGEnv.values();
        for (NGEnv item : values) {
            if (item.mode == mode) {
                return item;
            }
        }
        return ONLINE;
    }
}
