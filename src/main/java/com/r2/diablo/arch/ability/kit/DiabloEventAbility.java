/*
 * Ability that runs a web-view bridge handler chosen by eventInfo.action in the ability params.
 * For openWindow it first adds an spm query parameter to the url, built from the page spm, the
 * page name and the optional spm_c and spm_d. If the input JSON has no callback object the handler
 * runs synchronously and its result is returned at once. Otherwise the handler runs asynchronously
 * and reports success or failure through the ability callback. Every result is wrapped under
 * "data" by toResultJson. A missing action or handler ends with an empty finished result.
 */
package com.r2.diablo.arch.ability.kit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class DiabloEventAbility extends AKBaseAbility {

    public static final long DIABLOEVENT = 6677349506738662744L;

    private static final String TAG = "DiabloAbilityEvent";

    /**
     * Supplies the page name and spm for the openWindow url, and the bridge source handed to the
     * handler.
     */
    private final IAbilityBridgeSource mUltronBridgeSource;

    /**
     * Private, so instances are made only through Builder.
     */
    private DiabloEventAbility(final IAbilityBridgeSource ultronBridgeSource) {
        this.mUltronBridgeSource = ultronBridgeSource;
    }

    public static class Builder implements AKIBuilderAbility {
        private final IAbilityBridgeSource bridgeSource;

        public Builder(IAbilityBridgeSource bridgeSource) {
            this.bridgeSource = bridgeSource;
        }

        @Override
        public DiabloEventAbility build(Object o) {
            return new DiabloEventAbility(bridgeSource);
        }
    }

    @NonNull
    private static JSONObject toResultJson(Object result) {
        JSONObject resultJson = new JSONObject();
        if (result instanceof JSONObject || result instanceof JSONArray) {
            resultJson.put("data", result);
        } else if (result instanceof String) {
            Object data = null;
            // Try an array first, then an object; fall back to the raw string
            try {
                data = JSON.parseObject((String) result, JSONArray.class);
            } catch (Exception e) {
            }
            if (data == null) {
                try {
                    data = JSON.parseObject((String) result, JSONObject.class);
                } catch (Exception e) {
                }
            }
            resultJson.put("data", data != null ? data : result);
        } else if (result != null) {
            resultJson.put("data", result);
        }
        return resultJson;
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData akBaseAbilityData, AKAbilityRuntimeContext akAbilityRuntimeContext, AKIAbilityCallback akiAbilityCallback) {
        JSONObject inputJson = akBaseAbilityData == null ? null : akBaseAbilityData.getInputJson();
        L.i(TAG + " execute input " + inputJson);
        JSONObject params = akBaseAbilityData == null ? null : akBaseAbilityData.getParams();
        JSONObject eventInfo = params == null ? null : params.getJSONObject("eventInfo");
        String action = eventInfo == null ? null : eventInfo.getString("action");
        // An empty or missing action skips all handling and falls through to the empty finished
        // result.
        if (!TextUtils.isEmpty(action)) {

            IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler(action);

            if (handler != null) {
                // Whether the input JSON carries a callback object decides between the sync and
                // async paths below.
                JSONObject computeJson = inputJson.getJSONObject("callback");
                JSONObject paramshandler = eventInfo.getJSONObject("params");
                if ("openWindow".equals(action)) {
                    String url = paramshandler == null ? null : paramshandler.getString("url");

                    if (!TextUtils.isEmpty(url)) {
                        String spmC = paramshandler == null ? null : paramshandler.getString("spm_c");
                        String spmD = paramshandler == null ? null : paramshandler.getString("spm_d");
                        String pageName = mUltronBridgeSource.getPageName();
                        // The spm is added only when the page name is non-empty. For example, page
                        // spm "a", page name "home", no spm_c and spm_d "3" give "a.home.0.3". A
                        // url "x?y=1" then becomes "x?y=1&spm=a.home.0.3".
                        if (!TextUtils.isEmpty(pageName)) {

                            StringBuilder spmBuilder = new StringBuilder(mUltronBridgeSource.getPageSpm());
                            spmBuilder.append(".")
                                    .append(pageName)
                                    .append(".")
                                    .append(TextUtils.isEmpty(spmC) ? "0" : spmC)
                                    .append(".")
                                    .append(TextUtils.isEmpty(spmD) ? "0" : spmD);

                            if (url.contains("?")) {
                                url = url + "&spm=" + spmBuilder;
                            } else {
                                url = url + "?spm=" + spmBuilder;
                            }
                            // Writes back into the event's params object, so the handler below
                            // receives the url with spm.
                            paramshandler.put("url", url);
                            L.i(TAG + " openWindow add spm " + "url: " + url);
                        }
                    }
                }
                if (computeJson == null) {
                    Object result = handler.handleSync(mUltronBridgeSource.getBridgeSource(), action, paramshandler);
                    JSONObject resultJson = toResultJson(result);
                    L.i(TAG + " sync result " + resultJson);
                    return new AKAbilityFinishedResult(resultJson);
                } else if (akiAbilityCallback != null) {
                    handler.handleAsync(mUltronBridgeSource.getBridgeSource(), action, paramshandler, new IWVBridgeHandler.Callback() {
                        @Override
                        public void onHandlerCallback(boolean flag, String msg, Object result) {
                            JSONObject resultJson = toResultJson(result);
                            L.i(TAG + " async " + flag + ", msg=" + msg +", result=" + resultJson);
                            // The handler's flag chooses between a success and a failure callback.
                            // Both carry the result wrapped by toResultJson.
                            if (flag) {
                                akiAbilityCallback.callback("success", new AKAbilityFinishedResult(resultJson));
                            } else {
                                akiAbilityCallback.callback("failure", new AKAbilityFinishedErrorResult(resultJson));
                            }
                        }
                    });
                    // Signals that the outcome comes later through the callback.
                    return new AKAbilityExecutingResult();
                }
            }
        }
        return new AKAbilityFinishedResult();
    }
}
