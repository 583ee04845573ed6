/*
 * Serves the verification page's bridge calls against the RNRPManager singleton: getInfo reads the
 * current flow's values, while notify and close pass results to notifyRNRPStateChange. Every
 * handled action answers the page with a WVResult, which carries data only for getInfo.
 */
package cn.selberix.ieu.rnrp.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.selberix.ieu.rnrp.RNRPManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.framework.windvane.DiabloUCWebViewDialogFragment;

/**
 * The verification page's bridge "RNRPJsBridge":
 * - getInfo: the flow's target biz id, user id and window form;
 * - notify {code, msg, data}: the flow's result, handed to the listener;
 * - close {code, msg}: the page is closed (a cancel unless it gives a code), and its dialog goes.
 */
public class RNRPJsBridge extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        RNRPManager manager = RNRPManager.get();
        // Answering with an error but returning true marks the action as handled, so the page
        // receives the failure.
        if (manager == null) {
            callback.error("RNRP sdk is not initialized");
            return true;
        }
        // Missing or empty params become an empty object, so every getString below returns null.
        JSONObject args = params == null || params.isEmpty() ? new JSONObject() : JSON.parseObject(params);
        WVResult result = new WVResult();
        switch (action) {
            case "getInfo":
                result.addData("targetBizId", manager.getInvokeTargetBizId());
                result.addData("userId", manager.getCurrentUserId());
                result.addData("windowFeature", manager.getCurrentWindowFeature());
                break;
            case "notify":
                manager.notifyRNRPStateChange(args.getString("code"), args.getString("msg"), args.getString("data"));
                break;
            case "close":
                String code = args.getString("code");
                // The result is reported before the dialogs close.
                manager.notifyRNRPStateChange(code == null ? "USER_CANCEL" : code, args.getString("msg"), args.getString("data"));
                closeDialogs(manager.getCurrentFragmentActivity());
                break;
            default:
                // Returning false leaves an unknown action unhandled by this plugin.
                return false;
        }
        callback.success(result);
        return true;
    }

    /**
     * Closes every DiabloUCWebViewDialogFragment among the activity's top-level fragments, not
     * only the one showing this page; a null activity closes nothing.
     */
    private static void closeDialogs(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiabloUCWebViewDialogFragment) {
                ((DiabloUCWebViewDialogFragment) fragment).close();
            }
        }
    }
}
