/*
 * Defines the source (from_*) and reason constants and the short k-keys used in push statistics
 * maps. It forwards clicks and dismissals of messages that carry an Agoo message id to
 * TaobaoRegister. A click arrives either as a map through statAgoo or as a link whose query
 * parameters statClick unpacks, and statDisplayCancel sends a richer dismissal only for box or
 * push origins. transfromStatMap and parseExtMap derive extra stat entries from an existing map or
 * from the exts JSON.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.taobao.agoo.TaobaoRegister;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 推送统计入口
 */
public class PushStat {

    public static final String FROM_BOX = "from_box";
    public static final String FROM_IM = "from_im";
    public static final String FROM_MB = "from_message_box";
    public static final String FROM_TOOL_BAR = "from_tool_bar";
    public static final String FROM_DESKTOP = "from_desktop";
    public static final String FROM_LOCK_SCREEN = "from_lock_screen";
    public static final String FROM_PUSH = "from_push";
    public static final String FROM_INNER_MSG = "from_inner_msg";

    public static final String REASON_NO_PERMISSION = "reason_no_permission";
    public static final String REASON_REACH_MAX_OP = "reason_reach_max_op";
    public static final String REASON_REACH_MAX_LIKE = "reason_reach_max_like";

    /**
     * Short keys shared with PushMsg.buildStatMap. Maps built there are read back here by these
     * keys, so renaming one side alone breaks the lookups.
     */
    public static final String MESSAGE_ID = "k1";
    public static final String MESSAGE_BIZ_TYPE = "k2";
    public static final String MESSAGE_SEND_TIME = "k3";
    public static final String MESSAGE_FROM = "k5";
    public static final String MESSAGE_REASON = "k6";
    public static final String MESSAGE_MESSAGE_TYPE = "k7";

    public static final String TB_MESSAGE_ID = "k8";
    public static final String TB_MESSAGE_SOURCE = "k9";

    private static final String SCHEME = "demoapp";
    private static final String HOST = "web.app.example";
    private static final String PATH = "open";
    /**
     * Joins scheme, host and path into a prefix ending in '?', so query parameters can follow
     * directly.
     */
    private static final String URI_PREFIX = SCHEME + "://" + HOST + "/" + PATH + "?";

    public static final String URL = "url";
    public static final String PAGE_TYPE_BROWSER = "browser";

    /**
     * 统计展示消息
     */
    public static void statDisplay(Map<String, String> params) {
    }

    /**
     * 统计处理消息
     */
    public static void statHandle(Map<String, String> params) {
    }

    /**
     * 统计无通知权限
     */
    public static void statNoPermission() {
    }

    /**
     * 统计接收消息
     */
    public static void statReceive(Map<String, String> params) {
    }

    /**
     * 统计点击消息
     */
    public static void statClick(Map<String, String> params) {
    }

    /**
     * A tapped notification's pull-up link carries the push's stat map as query parameters
     * (PushMsgNotify); they go to Agoo as the message's click.
     */
    public static void statClick(String url) {
        // A null or empty link reports nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        // Each query name keeps one decoded value; when a name repeats, getQueryParameter returns
        // its first value.
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        statAgoo(params, "msg_click");
    }

    /**
     * 统计主动关闭消息
     */
    public static void statClose(Map<String, String> params) {
    }

    /**
     * 统计消息错误
     */
    public static void statError(Map<String, String> params, String reason) {

    }

    /**
     * 统计消息展示失败
     */
    public static void statDisplayFail(Map<String, String> params, String reason) {

    }

    /**
     * 开启权限
     */
    public static void statEnablePermission() {
    }

    /**
     * 向 Agoo 上报消息的点击或取消展示
     */
    public static void statAgoo(Map<String, String> params, String type) {
        // Despite the local name, source is the Agoo message id under k8, and nothing is reported
        // without it. params must be non-null. args pairs the from value (k5) with the message
        // type, as in "from_box#3". Any type other than the two handled strings is ignored.
        String source = params.get(TB_MESSAGE_ID);
        if (!TextUtils.isEmpty(source)) {
            String bizType = params.get(MESSAGE_FROM);
            String msgType = params.get(MESSAGE_MESSAGE_TYPE);
            Application app = EnvironmentSettings.getInstance().getApplication();
            String args = bizType + "#" + msgType;
            if ("msg_click".equals(type)) {
                TaobaoRegister.clickMessage(app, source, args);
            } else if("msg_display_cancel".equals(type)) {
                TaobaoRegister.dismissMessage(app, source, args);
            }
        }
    }

    public static void statDisplayCancel(Map<String, String> params) {
        String bizType = params.get(MESSAGE_BIZ_TYPE);
        String msgId = params.get(MESSAGE_ID);
        String msgType = params.get(MESSAGE_MESSAGE_TYPE);
        String emailSendTime = params.get(MESSAGE_SEND_TIME);
        String fromType = params.get(MESSAGE_FROM);
        String source = params.get(TB_MESSAGE_ID);
        // Only from values beginning with from_box or from_push pass, so "from_push_x" passes and
        // "from_im" does not.
        boolean flag = !TextUtils.isEmpty(fromType) && (fromType.startsWith(FROM_BOX) || fromType.startsWith(FROM_PUSH));
        if (flag && !TextUtils.isEmpty(source)) {
            // Five fields are joined by '#', as in "m1#im_a#12345000#from_box#3". String
            // concatenation writes a missing entry as the text "null".
            String args = msgId + "#" + bizType + "#" + emailSendTime + "#" + fromType + "#" + msgType;
            TaobaoRegister.dismissMessage(EnvironmentSettings.getInstance().getApplication(), source, args);
        }
    }

    public static HashMap<String, String> transfromStatMap(Map<String, String> map) {
        // Works on a copy and leaves the input unchanged. Because containsKey is used, a key
        // present with a null value is still mirrored as null.
        HashMap<String, String> statMap = new HashMap<>(map);
        statMap.put("item_name", "msg_push");
        if (map.containsKey(MESSAGE_ID)) {
            statMap.put("msg_id", map.get(MESSAGE_ID));
        }
        if (map.containsKey(MESSAGE_FROM)) {
            statMap.put("card_name", map.get(MESSAGE_FROM));
        }
        return statMap;
    }

    @Nullable
    public static Map<String, String> parseExtMap(String exts) {
        // Returns null for empty exts, and also for malformed JSON, because the parse throws
        // before params is assigned. Otherwise it returns a map, which may be empty.
        if (TextUtils.isEmpty(exts)) {
            return null;
        }
        Map<String, String> params = null;
        try {
            JSONObject jsonObject = new JSONObject(exts);
            params = new HashMap<>();
            // ext 业务送过来的扩展字段，用于统计
            String c_type = jsonObject.optString("businessType");
            if (!TextUtils.isEmpty(c_type)) {
                params.put("c_type", c_type);
            }
            String pushWay = jsonObject.optString("pushWay");
            if (!TextUtils.isEmpty(pushWay)) {
                // Stores pushWay under k9, the key buildStatMap uses for tbMsgSource.
                params.put(PushStat.TB_MESSAGE_SOURCE, pushWay);
            }

            String sceneId = jsonObject.optString("sceneId");

            String itemId = jsonObject.optString("itemId");
            String itemType = jsonObject.optString("itemType");

            putNotEmptyValue(params, "item_id", itemId);
            putNotEmptyValue(params, "item_type", itemType);
            putNotEmptyValue(params, "sceneId", sceneId);

        } catch (Exception e) {
            L.e(e);
        }

        return params;
    }

    /**
     * Null and empty values are skipped, so callers can pass optString results directly.
     */
    public static void putNotEmptyValue(Map<String, String> values, String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

}
