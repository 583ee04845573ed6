/*
 * When an assertion fails in a debug build, logs the message at info level. Does nothing in
 * release builds or when the condition holds.
 */
package com.r2.diablo.arch.library.base.util;

import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.log.L;

/**
 * 仅在debug版本生效，断言失败时只输出日志
 */
public class AssertUtil {

    public static void mustOk(boolean assertTrue, String msg) {
        if (!GlobalConfig.DEBUG) {
            return;
        }
        if (!assertTrue) {
            L.i("AssertUtil:%s", msg);
        }
    }
}
