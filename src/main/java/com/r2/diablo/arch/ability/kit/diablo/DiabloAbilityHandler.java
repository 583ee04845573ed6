/*
 * Connects ability-kit calls to web-view bridge handlers. onExecute reads the API name and params
 * from the ability data, then looks for a handler registered for that name in the shared
 * DiablobaseWebView. If it finds one, it runs it synchronously or asynchronously as that config
 * says; otherwise it falls back to the bridge-set handler. Every payload is wrapped by
 * toResultJson under a "data" key before it goes back as an ability result.
 */
package com.r2.diablo.arch.ability.kit.diablo;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.ability.kit.IAbilityBridgeSource;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;

public class DiabloAbilityHandler {
    public static AKAbilityExecuteResult onExecute(IAbilityBridgeSource abilityBridgeSource, AKBaseAbilityData akBaseAbilityData, AKIAbilityCallback akiAbilityCallback) {
        // The name comes from the data's ability type, which is why every wrapper ability can
        // share this one method.
        String apiName = akBaseAbilityData.getAbilityType();
        JSONObject jsonObject = akBaseAbilityData.getParams();
        // Read on every call from shared config. It only matters when a specific handler is found
        // below.
        boolean isAsyncApi = DiablobaseWebView.getInstance().getAbilityAsyncConfig(apiName);
        IWVBridgeHandler wvBridgeHandler = DiablobaseWebView.getInstance().getDiabloWVApiHandler(apiName);
        if(wvBridgeHandler != null) {
            if(!isAsyncApi) {
                // Sync path: the returned string goes through toResultJson. A null string becomes
                // an empty JSON object, and the result is still a finished one.
                String result = wvBridgeHandler.handleSync(abilityBridgeSource.getBridgeSource(), apiName, jsonObject);
                return new AKAbilityFinishedResult(toResultJson(result));
            }else {
                // Async path: the callback may fire later. It tags the outcome "success" or
                // "failure" and wraps the same converted payload in a finished or finished-error
                // result.
                wvBridgeHandler.handleAsync(abilityBridgeSource.getBridgeSource(), apiName, jsonObject, new IWVBridgeHandler.Callback() {
                    @Override
                    public void onHandlerCallback(boolean success, String errorType, Object data) {
                        JSONObject result = toResultJson(data);
                        if(success) {
                            akiAbilityCallback.callback("success", new AKAbilityFinishedResult(result));
                        }else {
                            akiAbilityCallback.callback("failure", new AKAbilityFinishedErrorResult(result));
                        }
                    }
                });
                // Returned at once to signal the call is still running. The outcome reaches the
                // caller only through akiAbilityCallback.
                return new AKAbilityExecutingResult();
            }
        } else {
            // With no specific handler, the bridge-set handler is tried, and a null return means
            // nothing served this name.
            String result = DiablobaseWebView.getInstance().getBridgeSetHandler().bridgeHandle(abilityBridgeSource.getBridgeSource(), apiName, jsonObject);
            if(result != null) {
                return new AKAbilityFinishedResult(toResultJson(result));
            }
            // Error code -1 with the name in the message, e.g. "no ability for getEnv".
            return new AKAbilityErrorResult(new AKAbilityError(-1, "no ability for " + apiName), false);
        }
    }
    @NonNull
    private static JSONObject toResultJson(Object data) {
        JSONObject jsonObject = new JSONObject();
        if(data instanceof JSONObject || data instanceof JSONArray) {
            jsonObject.put("data", data);
        } else if(data instanceof String) {
            // try an array first, then an object; fall back to the raw string
            Object resultObj = null;
            try {
                resultObj = JSON.parseObject((String) data, JSONArray.class);
            } catch (Exception ignored) {
            }
            if(resultObj == null) {
                try {
                    resultObj = JSON.parseObject((String) data, JSONObject.class);
                } catch (Exception ignored) {
                }
            }
            jsonObject.put("data", resultObj != null ? resultObj : data);
        } else if(data != null) {
            jsonObject.put("data", data);
        }
        return jsonObject;
    }
}
