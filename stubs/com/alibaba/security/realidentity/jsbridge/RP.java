// Stand-in for the real-person SDK's WindVane plugin com.alibaba.security.realidentity.jsbridge.RP
// (not served by any registry): a page's "verify" {token} starts RPVerify and answers its outcome.
package com.alibaba.security.realidentity.jsbridge;

import android.app.Activity;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;

/**
 * (Left without comment.)
 */
public class RP extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"verify".equals(action)) {
            return false;
        }
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        RPVerify.start(activity, JSON.parseObject(params).getString("token"), new RPEventListener() {
            @Override
            public void onFinish(RPResult result, String code, String extra) {
                WVResult answer = new WVResult(result == RPResult.AUDIT_PASS ? WVResult.SUCCESS : WVResult.FAIL);
                answer.addData("code", code);
                answer.addData("message", extra);
                callback.success(answer);
            }
        });
        return true;
    }
}
