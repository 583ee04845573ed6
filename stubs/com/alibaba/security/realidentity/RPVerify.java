// Stand-in for the real-person SDK's com.alibaba.security.realidentity.RPVerify (not served by any
// registry). The face check is a device service and is not rebuilt: start() reports, on a worker
// thread, the outcome that the setting "rpverify.result" names (AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT;
// by default AUDIT_FAIL, "not passed"). A missing token is reported as AUDIT_NOT.
package com.alibaba.security.realidentity;

import android.app.Activity;
import android.content.Context;

public class RPVerify {
    private static RPEnv sEnv;

    public static void init(Context context, RPEnv env) {
        sEnv = env;
    }

    public static void start(Activity activity, String token, final RPEventListener listener) {
        final RPResult result = token == null || token.isEmpty() || sEnv == null ? RPResult.AUDIT_NOT
                : RPResult.valueOf(System.getProperty("rpverify.result", RPResult.AUDIT_FAIL.name()));
        new Thread(() -> listener.onFinish(result, String.valueOf(result.code), result.message), "rpverify").start();
    }
}
