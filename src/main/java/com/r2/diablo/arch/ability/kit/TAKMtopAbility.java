/*
 * Sends an MTOP request described by the ability's input data and reports the parsed response
 * through the ability callback. onExecuteWithData validates api and version, optionally shows a
 * loading dialog, and fills an MtopRequest via setRequestData. It then configures the MtopBusiness
 * via setMtopBusinessParams, registers a listener, optionally sets up prefetch, starts the request
 * and returns an executing result at once. The listener later hides the loading dialog and calls
 * back with "success" and the response JSON, or with "failure" and a JSON built by
 * produceErrorResponseJson. The Builder creates a new ability on each build call.
 */
package com.r2.diablo.arch.ability.kit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.ability.kit.utils.TAKMtopComparator;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKFullTracingRuntimeContext;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.utils.JsonUtil;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.c;

public class TAKMtopAbility extends AKBaseAbility {

    /**
     * Numeric-string key under which TAKAbilityEngineWrapper registers this ability's builder,
     * alongside the name mtop.
     */
    public static final String MTOP_KEY = "36174867460";

    /**
     * Keys of the MTOP-style error JSON built by produceErrorResponseJson. ret holds an array of
     * CODE::message strings and data holds an object.
     */
    public static final String MTOP_KEY_RET = "ret";

    public static final String MTOP_KEY_DATA = "data";

    /**
     * Read from the loadingConfig object as the text of the loading dialog.
     */
    public static final String MTOP_MESSAGE = "message";

    /**
     * Key under which produceErrorResponseJson attaches the response code, mapping code, message,
     * ret code and API name.
     */
    public static final String MTOP_EXT_INFO = "errorViewInfo";

    public static final String MTOP_LOADING_CONFIG = "loadingConfig";

    /**
     * Input keys read from the ability data. api and v also name the api and version fields of a
     * synthesized error JSON.
     */
    public static final String MTOP_API = "api";

    public static final String MTOP_VERSION = "v";

    public static final String MTOP_USE_POST = "usePost";

    public static final String MTOP_WUA = "isNeedWua";

    public static final String MTOP_BIZ_ID = "bizID";

    public static final String MTOP_UNIT_STRATEGY = "unitStrategy";

    public static final String MTOP_TTID = "ttid";

    public static final String MTOP_NEED_ECODE = "needEcode"; //"true"

    public static final String MTOP_BIZ_PARAMS = "bizParams";

    public static final String MTOP_TIME_OUT = "timeout";

    public static final String MTOP_PAGE_URL = "pageUrl";

    public static final String MTOP_HEADER_PARAMS = "extHeaders";

    /**
     * usePost, isNeedWua and needEcode are switched on only when their string value equals this
     * exactly. Any other value, or a missing key, leaves them off.
     */
    public static final String VALUE_TRUE = "true";

    /**
     * Read through JsonUtil from the params: prefetchEnable defaults to false and prefetchConfig
     * defaults to null.
     */
    public static final String TAK_ABILITY_MTOP_PREFETCH_ENABLE = "prefetchEnable";

    public static final String TAK_ABILITY_MTOP_PREFETCH_CONFIG = "prefetchConfig";

    /**
     * Copies a JSON object into a string map for MTOP headers, turning each value into its
     * toString() form and skipping null values. A null input returns null. Example:
     * {"a":1,"b":null} becomes {"a":"1"}.
     */
    private HashMap<String,String> convertMapFromJsonObject(JSONObject jsonObject) {
        if(jsonObject!= null) {
            HashMap<String,String> newMap = new HashMap<>();
            for(Map.Entry<String,Object> item:jsonObject.entrySet()) {
                if(item!=null && item.getValue()!=null) {
                    newMap.put(item.getKey(),item.getValue().toString());
                }
            }
            return newMap;
        }
        return  null;

    }

    /**
     * Returns the response body parsed as JSON when there is one, so the caller sees the server's
     * own fields. Otherwise it builds api, v, an empty data object and a one-element ret array.
     * With no response or no retCode, that element is FAIL_SYS_REQUEST_EXPIRED followed by :: and
     * a fixed description; with retCode FAIL_X and retMsg oops, it is FAIL_X::oops.
     */
    private JSONObject produceErrorResponseJson(MtopResponse mtopResponse, MtopRequest request) {
        // 构建一个符合MTOP标准错误信息
        JSONObject errorJsonObject = null;
        if(mtopResponse!=null && mtopResponse.getBytedata()!=null) {
            try {
                // The body is decoded with the platform default charset. A parse that throws or
                // yields null falls back to the synthesized object below.
                errorJsonObject = JSON.parseObject(new String(mtopResponse.getBytedata()));
            }catch (Throwable e) {
                errorJsonObject = null;
            }
        }
        if(errorJsonObject == null) {
            String ret = "FAIL_SYS_REQUEST_EXPIRED";
            String retDescription =  "请求失效";
            errorJsonObject = new JSONObject();
            errorJsonObject.put(MTOP_API,request!=null?request.getApiName():"");
            errorJsonObject.put(MTOP_VERSION,request!=null?request.getVersion():"");
            errorJsonObject.put(MTOP_KEY_DATA,new JSONObject());
            JSONArray errorArrays = new JSONArray();
            errorJsonObject.put(MTOP_KEY_RET,errorArrays);
            if (mtopResponse != null && mtopResponse.getRetCode() != null) {
                ret = mtopResponse.getRetCode();
                retDescription = mtopResponse.getRetMsg();
            }
            // A non-null retCode with a null retMsg gives CODE::null, since String.format prints
            // null as text.
            errorArrays.add(String.format("%s::%s", ret,retDescription));
        }
        // Added whether the body was parsed or synthesized, so any error that has a response
        // carries errorViewInfo. With a null response this block is skipped.
        if(mtopResponse!=null) {
            JSONObject extInfo = new JSONObject();
            extInfo.put("responseCode",mtopResponse.getResponseCode());
            extInfo.put("mappingCode",mtopResponse.getMappingCode());
            extInfo.put("errorMsg",mtopResponse.getRetMsg());
            extInfo.put("retCode",mtopResponse.getRetCode());
            extInfo.put("apiName",mtopResponse.getApi());
            errorJsonObject.put(MTOP_EXT_INFO,extInfo);
        }

        return errorJsonObject;
    }


    /**
     * Applies optional transport settings from the input. The method is always set, falling back
     * to GET. Every other string setting is applied only when non-empty, so absent keys keep the
     * MtopBusiness defaults.
     */
    private void setMtopBusinessParams(MtopBusiness mtopBusiness, AKBaseAbilityData in) {

        boolean usePost = VALUE_TRUE.equals(in.getString(MTOP_USE_POST));
        boolean isWuaEnable = VALUE_TRUE.equals(in.getString(MTOP_WUA));

        mtopBusiness.reqMethod(usePost? MethodEnum.POST:MethodEnum.GET);
        if(isWuaEnable) {
            mtopBusiness.useWua();
        }

        String bizId = in.getString(MTOP_BIZ_ID);
        if(!TextUtils.isEmpty(bizId)) {
            // A bizID that is not an integer is ignored, which leaves the bizID unset.
            try{
                mtopBusiness.setBizId(Integer.parseInt(bizId));
            }catch (Exception e) {

            }
        }
        String unitStrategy = in.getString(MTOP_UNIT_STRATEGY);
        if(!TextUtils.isEmpty(unitStrategy)) {
            mtopBusiness.setUnitStrategy(unitStrategy);
        }
        String ttid = in.getString(MTOP_TTID);
        if(!TextUtils.isEmpty(ttid)) {
            mtopBusiness.ttid(ttid);
        }

        String timeout = in.getString(MTOP_TIME_OUT);
        if(!TextUtils.isEmpty(timeout)) {
            // timeout must be a whole number of milliseconds: "1500" sets 1.5 seconds, while
            // "1.5s" fails to parse and is ignored.
            try{
                mtopBusiness.setConnectionTimeoutMilliSecond(Integer.parseInt(timeout));
            }catch (NumberFormatException e) {
            }
        }
        String pageUrl = in.getString(MTOP_PAGE_URL);
        if(!TextUtils.isEmpty(pageUrl)) {
            mtopBusiness.setPageUrl(pageUrl);
        }
        // headers 参数的处理
        JSONObject headerParams = (JSONObject) in.get(MTOP_HEADER_PARAMS);
        // extHeaders is cast to JSONObject, so it must be one or absent. Each header value is sent
        // as its string form.
        if(headerParams != null) {
            HashMap<String, String> stringHashMap = convertMapFromJsonObject(headerParams);
            if(stringHashMap!=null) {
                mtopBusiness.headers(stringHashMap);
            }
        }

    }

    /**
     * Fills the request itself: api and version come from the caller, and bizParams is serialized
     * to a JSON string as the request data. needEcode is only ever switched on, never off.
     */
    private void setRequestData(String api, String version, MtopRequest request,  AKBaseAbilityData in) {
        request.setApiName(api);
        request.setVersion(version);
        JSONObject params = (JSONObject) in.get(MTOP_BIZ_PARAMS);
        if(params != null) {
            request.setData(params.toJSONString());
        }
        String needEcode = in.getString(MTOP_NEED_ECODE);
        if (VALUE_TRUE.equals(needEcode)) {
            request.setNeedEcode(true);
        }
    }


    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData in, final AKAbilityRuntimeContext abilityRuntimeContext, final AKIAbilityCallback callback) {
        // A null input returns an executing result without sending anything or ever calling the
        // callback.
        if(in != null) {
            final MtopRequest mtopRequest = new MtopRequest();
            final String api = JsonUtil.getString(in.getParams(),MTOP_API,"");
            // version falls back to 1.0, while api falls back to an empty string. The check below
            // rejects an empty api with error 11001, returned directly rather than through the
            // callback.
            final String version = JsonUtil.getString(in.getParams(),MTOP_VERSION,"1.0");
            boolean prefetchEnable = JsonUtil.getBoolean(in.getParams(), TAK_ABILITY_MTOP_PREFETCH_ENABLE, false);
            JSONObject prefetchConfig = JsonUtil.getJSONObject(in.getParams(), TAK_ABILITY_MTOP_PREFETCH_CONFIG, null);

            if (TextUtils.isEmpty(api) || TextUtils.isEmpty(version)) {
                AKAbilityError error = new AKAbilityError(TAKAbilityErrorCode.ABILITY_ERROR_CODE_MTOP_ERROR, "Mtop ability miss api or version");
                return new AKAbilityErrorResult(error,false);
            }

            // The dialog is shown only when loadingConfig is present. Every listener method still
            // calls hideLoading whenever the engine is reachable.
            JSONObject loadingObject = in.getJSONObject(MTOP_LOADING_CONFIG);
            if(loadingObject!=null ) {
                String loadingText = loadingObject.getString(MTOP_MESSAGE);
                abilityRuntimeContext.getAbilityEngine().getDialogManager().showLoading(loadingText,abilityRuntimeContext.getContext());
            }
            // The request is filled before MtopBusiness.build wraps it. The listener and prefetch
            // are then attached before startRequest sends it.
            setRequestData(api,version,mtopRequest,in);
            final MtopBusiness mtopBusiness = MtopBusiness.build(mtopRequest);
            setMtopBusinessParams(mtopBusiness,in);
            boolean isFullTracing = false;
            try{
                isFullTracing = (abilityRuntimeContext instanceof AKFullTracingRuntimeContext);
            }catch (Throwable e) {
            }

            mtopBusiness.registerListener(new IRemoteBaseListener() {
                @Override
                public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
                    // If the runtime context no longer has an engine, the method returns early:
                    // the dialog is not hidden and the ability callback is not invoked.
                    AKAbilityEngine abilityEngine = abilityRuntimeContext.getAbilityEngine();
                    if (abilityEngine == null) {
                        return;
                    }
                    abilityEngine.getDialogManager().hideLoading();
                    if(callback!=null && mtopResponse != null) {
                        // The success payload is the whole response body, decoded with the default
                        // charset and parsed as a JSON object.
                        JSONObject retJson = JSON.parseObject(new String(mtopResponse.getBytedata()));
                        callback.callback("success", new AKAbilityFinishedResult(retJson));
                    }
                }

                @Override
                public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
                    AKAbilityEngine abilityEngine = abilityRuntimeContext.getAbilityEngine();
                    if (abilityEngine == null) {
                        return;
                    }
                    abilityEngine.getDialogManager().hideLoading();
                    if(callback!=null) {
                        // System errors report failure with an AKAbilityFinishedResult, whereas
                        // onError below uses AKAbilityFinishedErrorResult. Both carry the JSON
                        // from produceErrorResponseJson.
                        JSONObject retJson = produceErrorResponseJson(mtopResponse,mtopRequest);
                        callback.callback("failure", new AKAbilityFinishedResult(retJson));
                    }
                }

                @Override
                public void onError(int i, MtopResponse mtopResponse, Object o) {
                    AKAbilityEngine abilityEngine = abilityRuntimeContext.getAbilityEngine();
                    if (abilityEngine == null) {
                        return;
                    }
                    abilityEngine.getDialogManager().hideLoading();
                    if(callback!=null) {
                        JSONObject retJson = produceErrorResponseJson(mtopResponse,mtopRequest);
                        callback.callback("failure", new AKAbilityFinishedErrorResult(retJson));
                    }
                }
            });
            // Prefetch is configured on the same MtopBusiness before startRequest.
            // productionTimeout from prefetchConfig defaults to 5000, and responses are compared
            // by TAKMtopComparator. The prefetch listener has an empty body, so its notifications
            // are ignored.
            if (prefetchEnable) {
                long timeOut = JsonUtil.getInt(prefetchConfig, "productionTimeout", 5000);
                c.d listener = new c.d() {
                    @Override
                    public void a(String s, HashMap<String, String> hashMap) {
                    }
                };
                mtopBusiness.prefetchComparator(new TAKMtopComparator()).prefetch(timeOut, listener);
            }
            mtopBusiness.startRequest();

        }
        // Returned before the network call finishes; the outcome arrives only through the callback
        // passed to the listener above.
        return new AKAbilityExecutingResult();
    }



    public static class Builder implements AKIBuilderAbility{

        /**
         * The page model argument is not used, and each call yields a fresh ability instance.
         */
        @Override
        public AKBaseAbility build(Object currentPageModelObject) {
            return new TAKMtopAbility();
        }
    }
}
