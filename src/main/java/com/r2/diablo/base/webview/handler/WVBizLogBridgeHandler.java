/*
 * Lets page script send statistics events and read or refresh a track id through the "bizlog"
 * bridge channel. handleSync sorts calls by method name: the two generic log names and the
 * getTrackId and refreshTrackId calls go straight to the shared bridge set handler of
 * DiablobaseWebView. bizUtlog events are turned into a flat string map and committed through
 * AppMonitorUtil.
 */
package com.r2.diablo.base.webview.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.monitor.AppMonitorUtil;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;

import java.util.HashMap;
import java.util.Map;

/**
 * WindVane biz log bridge handler
 *
 * <p>Handles the logging business methods
 */
public class WVBizLogBridgeHandler extends BaseBridgeHandler {
  private static final String HANDLER_NAME = "bizlog";

  public WVBizLogBridgeHandler() {
    super(new Builder().setHandleName(HANDLER_NAME)
        .addMethod("bizAclog")
        .addMethod("bizUtlog")
        .addMethod("bizLog")
        .addMethod("getTrackId")
        .addMethod("refreshTrackId")
        .setInnerObserver(true));
  }

  /**
   * Builds the event map by putting "action" first and then copying every JSON entry, so a JSON
   * "action" entry overwrites it with the same text. Non-string values become their String.valueOf
   * text, and null becomes "null". For example, {"action":"click","id":3} is sent as
   * {action=click, id=3}, with every value a string.
   */
  public void bizUtLog(@NonNull IWVBridgeSource source, String type,
      JSONObject jsonObject) {
    if (jsonObject == null) {
      return;
    }

    HashMap<String, String> extralMap = new HashMap<>();
    extralMap.put("action", type);
    for (Map.Entry<String, Object> entry :
        jsonObject.entrySet()) {
      extralMap.put(entry.getKey(), String.valueOf(entry.getValue()));
    }
    AppMonitorUtil.commitWindvaneEventUT(extralMap);
  }

  @Override
  public String handleSync(@NonNull IWVBridgeSource source, String name,
      JSONObject jsonObject) {
    // bizAclog and bizLog share one path; both need a non-null JSON object before any action is
    // read.
    if (("bizAclog".equals(name) || "bizLog".equals(name))
        && jsonObject != null) {
      L.d("DiabloWVApi=>" + name);
      String action = jsonObject.getString("ac_action");
      if (!TextUtils.isEmpty(action)) {
        DiablobaseWebView.getInstance().getBridgeSetHandler(). statBizLog(source, action, jsonObject);
        return "true";
      }
      // This runs only when "ac_action" is empty or missing, so "ac_action" takes priority over
      // "action" when both are present. The whole JSON object is forwarded along with the chosen
      // action.
      action = jsonObject.getString("action");
      if (!TextUtils.isEmpty(action)) {
        DiablobaseWebView.getInstance().getBridgeSetHandler(). statBizLog(source, action, jsonObject);
        return "true";
      }
    } else if ("bizUtlog".equals(name) && jsonObject != null) {
      L.d("DiabloWVApi=>" + name);
      // 统计
      String action = jsonObject.getString("action");
      if (!TextUtils.isEmpty(action)) {
        bizUtLog(source, action, jsonObject);
        return "true";
      }
    } else if ("getTrackId".equals(name)) {
      // The track id calls pass the JSON object even when it is null and return the handler's
      // string as is.
      return DiablobaseWebView.getInstance()
          .getBridgeSetHandler().getTrackId(source, jsonObject);
    } else if ("refreshTrackId".equals(name)) {
      return DiablobaseWebView.getInstance()
          .getBridgeSetHandler().refreshTrackId(source, jsonObject);
    }
    // Reached for unknown names, for a null payload on a log call, or when no action key holds
    // text, so script gets null rather than "true".
    return null;
  }
}
