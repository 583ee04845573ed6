/*
 * Sends SDK service calls to the server as encrypted HTTP posts and turns the replies into
 * Response or SdkResponse objects. The static syncPost and asyncPost entry points build
 * RequestParams, create an instance through thisService and call syncPostInternal, which resolves
 * the URL, encrypts the serialized parameters in parsePost, sends them through doNetworkPost and
 * classifies the reply, resending once for some unreadable replies. A second path, post, which Run
 * uses when the object runs as a task, asks the registered prev handlers first, then builds the
 * URL and body with the replaceable static builders and also ends in doNetworkPost. Both paths
 * share per-instance state: mUrl and mBody are filled lazily and then reused, and mResult holds
 * the last outcome.
 */
package com.brivovia.pre.lib.network.ok;

import android.text.TextUtils;

import com.brivovia.pre.lib.callback.UniversalCallback;
import com.brivovia.pre.lib.constants.CommonConst;
import com.brivovia.pre.lib.data.IJSONArray;
import com.brivovia.pre.lib.data.IJSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.brivovia.pre.lib.json.GsonUtil;
import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.lib.network.SdkResponse;
import com.brivovia.pre.lib.network.SdkServerUrl;
import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.SdkNetworkRequest;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.params.RequestParams;
import com.brivovia.pre.lib.network.protocol.BodyBuilder;
import com.brivovia.pre.lib.network.protocol.NetworkSecurity;
import com.brivovia.pre.lib.network.protocol.SDKReqBody;
import com.brivovia.pre.lib.network.protocol.URLBuilder;
import com.brivovia.pre.lib.network.request.BaseRequest;
import com.brivovia.pre.lib.task.CancelableTask;
import com.brivovia.pre.lib.task.TaskPool;
import com.brivovia.pre.security.Security;
import com.brivovia.pre.utils.base.Check;
import com.brivovia.pre.utils.text.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Each instance targets one service and keeps mutable per-call state; only
 * syncPostInternal(String) is synchronized, so post and the builder-style setters are not
 * serialized against other threads using the same instance.
 */
public class SDKHttpRequest extends CancelableTask {
    private static final String TAG = "SDKHttpRequest";
    /**
     * Handed to SdkNetworkRequest whenever no positive timeout was set; syncPost calls timeout()
     * only for values above zero, so passing 0 or -1 keeps this value.
     */
    private static final int DEFAULT_TIMEOUT = 60;
    /**
     * Last outcome of doNetworkPost, written by post, parsePost and Run, and read back through
     * getResult.
     */
    private Response mResult;
    private String mService;//bg.sdk.login.login
    private String mUrl;
    /**
     * Encrypted payload. When preset through body() both paths send it as it is; otherwise
     * parsePost fills it on first use, so the single resend reuses the same bytes without
     * encrypting again.
     */
    private byte[] mBody;
    /**
     * Set from RequestParams.id() in syncPostInternal or from the built body in makeBody; stays -1
     * if neither ran or the id could not be read.
     */
    private long mRequestId = -1;//请求id
    /**
     * Read only by makeBody on the post path; the syncPostInternal path sends the RequestParams
     * text and ignores this field.
     */
    private JsonElement mJsonData;//请求BizContent内容
    private int mTimeout = DEFAULT_TIMEOUT;//超时
    /**
     * Encrypts outgoing bodies and decrypts replies on both paths; networkSecurity ignores null,
     * so the field keeps a value.
     */
    private Security mSecurity = new NetworkSecurity();//默认加密算法

    /**
     * Assigned only in doPost, so cancel() can abort only a request started there.
     */
    private OkRequest mOkRequest;//网络请求
    private FutureTask mRecheckTask = null;//网络请求重试
    /**
     * Handed to OkRequest in doPost; unless given explicitly it is the SDKNetworkManager instance
     * id captured at construction.
     */
    private String mInstanceId;//网络请求标识id

    private static IBusinessAdapter adapter;
    public static void setAdapter(IBusinessAdapter adapter) {
        SDKHttpRequest.adapter = adapter;
    }

    /**
     * 这里是外部对于请求数据报文封装需求
     */
    static private URLBuilder sURLBuilder = new URLBuilder() {
        @Override
        public String build(String service) {
            return SdkServerUrl.getUrl(service);
        }
    };
    /**
     * Wraps service, data and the extra flag in an SDKReqBody and serializes it. makeBody parses
     * this text back as SDKReqBody to read the id, so a replacement whose output does not parse
     * that way leaves mRequestId unchanged and only logs a debug warning.
     */
    static private BodyBuilder sBodyBuilder = new BodyBuilder() {
        @Override
        public String build(String service, JsonElement jsonDataElement, boolean isPostWithExtra) {
            return GsonUtil.toJsonForServer(new SDKReqBody(service,  jsonDataElement,isPostWithExtra));
        }
    };
    /**
     * 接口请求的前置处理，比如异步初始化没有完成，就很难发出请求
     */
    private final static List<IPrevHandler> mPrevHandlers = new CopyOnWriteArrayList<>();

    public static void addPrevHandler(IPrevHandler handler) {
        mPrevHandlers.add(handler);
    }

    /**
     * 异步发送网络请求
     * @param service 请求的微服务[bg.sdk.login.login]
     * @param parameters 请求的参数(重点:里边有BizContent内容)
     * @param listener 请求回调
     * @param ve 请求参数ve
     */
    public static void asyncPost(final String service, final IJSONObject parameters, final UniversalCallback<SdkResponse> listener, final String ve) {
        //发起post网络请求
        TaskPool.postNetworkTaskNormal(new Runnable() {
            // Runs on the network pool thread with timeout -1, so the default applies. The
            // listener is called on that thread and always gets code -2 whatever happened, so
            // success or failure must be read from the SdkResponse itself.
            @Override
            public void run() {
                //同步发送网络请求(自己的线程)
                SdkResponse response = SDKHttpRequest.syncPost(service, parameters, ve, -1);
                //回调请求结果
                listener.callback(-2, response);
            }
        });
    }

    /**
     * Parameters that are neither IJSONObject nor IJSONArray add no data. The URL is left null, so
     * syncPostInternal resolves it from the service name.
     */
    public static SdkResponse syncPost(String service, Object parameters, String ve, int timeout) {
        RequestParams params = new RequestParams(service, ve);
        if(parameters instanceof IJSONObject){
            params.setData((IJSONObject)parameters);
        }else if(parameters instanceof IJSONArray){
            params.setDataArray((IJSONArray)parameters);
        }
        SDKHttpRequest request = thisService(service);
        if(timeout > 0){
            request.timeout(timeout);
        }

        return request.syncPostInternal(params);
    }

    public static SdkResponse syncPost(BaseRequest request, String ve) {

        // The request object itself is passed as parameters, so its data is set only if it is an
        // IJSONObject or IJSONArray.
        return syncPost(request.getService(), request, ve, -1);
    }
    /**使用默认仓库编码*/
    public static SdkResponse syncPost(String service, Object parameters) {
        // Uses CommonConst.CLIENT_PARAM_KEY_VE as the ve value.
        return syncPost(service, parameters, CommonConst.CLIENT_PARAM_KEY_VE);
    }
    /**默认网络请求*/
    public static SdkResponse syncPost(String service, Object parameters, String ve) {
        return syncPost(service, parameters, ve, -1);
    }
    /**
     * @param url   请求服务端地址
     * @param service 微服务[bg.sdk.login.login]
     * @param parameters 请求参数
     * @param isEncrypt 是否加密
     * @param ve 仓库编码
     */
    public static SdkResponse syncPost(String url, String service, IJSONObject parameters, boolean isEncrypt, String ve) {
        // The isEncrypt flag goes into RequestParams only; parsePost still passes the serialized
        // parameters through mSecurity before sending.
        RequestParams params = new RequestParams(service, isEncrypt, ve);
        params.setData(parameters);
        // An explicit url skips the SdkServerUrl lookup, unless it is empty, in which case
        // syncPostInternal fills it in.
        return thisService(url, service).syncPostInternal(params);
    }
    /**
     * @param url   请求服务端地址
     * @param service 微服务名
     * @param parameters  请求参数
     * @param ve 仓库编码
     */
    public static SdkResponse syncPost(String url, String service, Object parameters, String ve) {
        RequestParams params = new RequestParams(service, ve);
        if(parameters instanceof IJSONObject){
            params.setData((IJSONObject)parameters);
        }else if(parameters instanceof IJSONArray){
            params.setDataArray((IJSONArray)parameters);
        }
        return thisService(url, service).syncPostInternal(params);
    }
    /**
     * @param url   请求服务端地址
     * @param service 微服务名
     * @param parameterJsonStr  请求参数
     * @param ve 仓库编码
     */
    public static SdkResponse syncPost(String url, String service, String parameterJsonStr, String ve) {
        RequestParams params = new RequestParams(service, ve);
        // The string is stored as it is, without being parsed here, so malformed JSON is not
        // caught before sending.
        params.setDataJsonStr(parameterJsonStr);
        SDKHttpRequest posHttpRequest = thisService(url, service);
        return posHttpRequest.syncPostInternal(params);
    }
    /**特殊*/
    public static SDKHttpRequest thisService(String instanceId, String service, String url) {
        // The argument order differs from the constructor: the url comes last here and the
        // instance id first. Check.d asserts a non-empty service.
        Check.d(!StringUtil.isEmpty(service));
        return new SDKHttpRequest(url, service, instanceId);
    }
    public static SDKHttpRequest thisService(String service) {
        Check.d(!StringUtil.isEmpty(service));
        return new SDKHttpRequest(service);
    }

    public static SDKHttpRequest thisService(String url, String service) {
        Check.d(!StringUtil.isEmpty(service));
        return new SDKHttpRequest(url, service);
    }

    /**
     * 注意:上面方法内部调用的是这个方法
     * 描述: 真正是执行网络请求时调用
     *      1.这里是上面的方法(RequestParams 封装的,请求参数)
     */
    public SdkResponse syncPostInternal(RequestParams requestParams) {
        // The id is recorded before serialization, so getRequestId reflects this call even if the
        // send fails.
        mRequestId = requestParams.id();
        String requestParamJson = requestParams.toString();
        return syncPostInternal(requestParamJson);
    }

    /**
     * 这里才是请求服务端逻辑
     */
    public synchronized SdkResponse syncPostInternal(String parameters) {
        //如果请求的Url还未封装，则在这里动态获取该服务的服务器地址
        if (StringUtil.isEmpty(mUrl)) {
            // Lazy lookup by service name. The result is kept in mUrl, so later calls on this
            // instance reuse it.
            mUrl = SdkServerUrl.getUrl(mService);
        }
        //日志前缀：Url+微服务
        String logroot = " url=" + mUrl + ",service=" + mService;
        //打印请求错误信息
        String loghead = logroot + ",errorMsg=";
        // If the service has no known URL, an error response is returned and no network call is
        // made.
        if(StringUtil.isNullOrEmpty(mUrl)){
            UCLog.error(TAG, "syncPostInternal",  "error:"+loghead + ",请求sdkserver的url为空!!! ", null, 2);
            SdkResponse errResp = SdkResponse.getErrorReponseWithService(mService);
            return errResp;
        }
        //请求服务端执行的逻辑都在这里
        SdkResponse response = parsePost(mUrl, parameters, mService, true);
        if (null != response) {
            response.getCode();
        }else {
            // Every null from parsePost (code -1, no network, portal or auth pages, failed resend,
            // exceptions) becomes a generic error response, so this method never returns null.
            response =  SdkResponse.getErrorReponseWithService(mService);
        }
        return response;
    }

    public SDKHttpRequest url(String url) {
        this.mUrl = url;
        return this;
    }

    public SDKHttpRequest body(byte[] body) {
        this.mBody = body;
        return this;
    }

    public <T> SDKHttpRequest jsonData(T jsonDataObj) {
        Check.d(jsonDataObj != null);
        // Converted to a Gson tree with the server-side serialization settings.
        mJsonData = GsonUtil.toJsonTreeObjForServer(jsonDataObj);
        return this;
    }
    public SDKHttpRequest jsonData(JsonElement jsonDataElement) {
        Check.d(jsonDataElement != null);
        mJsonData = jsonDataElement;
        return this;
    }

    public SDKHttpRequest jsonData(String jsonDataStr) {
        Check.d(jsonDataStr != null);
        // Gson throws for malformed text, and getAsJsonObject throws when the top level is an
        // array or a plain value, so only a JSON object is accepted.
        mJsonData = new JsonParser().parse(jsonDataStr).getAsJsonObject();
        return this;
    }

    public SDKHttpRequest timeout(int timeout) {
        this.mTimeout = timeout;
        return this;
    }

    public long getRequestId() {
        return mRequestId;
    }

    private SDKHttpRequest(String service) {
        this(null, service);
    }

    private SDKHttpRequest(String url, String service) {
        // The instance id is read once here; later changes in SDKNetworkManager do not affect this
        // request.
        this(url, service, SDKNetworkManager.instance().getInstanceId());
    }

    private SDKHttpRequest(String url, String service, String instanceId) {
        this.mUrl = url;
        this.mService = service;
        this.mInstanceId = instanceId;
    }

    @Override
    public void Run() {
        // Stores the outcome so getResult can return it once the task finishes.
        mResult = post();
    }

    public Response post() {
        return post(false);
    }

    public Response postWithExtra() {
        return post(true);
    }

    public Response post(boolean isPostWithExtra) {
        // prevHandle returns true only when the request should be dropped, and then nothing is
        // sent.
        if(prevHandle()) {
            return Response.makeCancel("请求失败");
        }
        //设置请求url
        if (StringUtil.isEmpty(mUrl)) {
            // Built only when no URL was given, through the replaceable sURLBuilder.
            mUrl = makeURL();
        }
        // A preset body is sent as it is, which skips both encryption and reading the request id.
        byte[] body = this.mBody;
        if(body == null){
            try {
                //请求参数加密
                body = makeBody(mUrl, isPostWithExtra);
            } catch (Exception e) {
                e.printStackTrace();
                // A body that cannot be built or encrypted gives Response.from with null content,
                // and no network call is made.
                return Response.from(mService, null);
            }
        }
        // doNetworkPost already sets mResult; assigning it here again keeps the field and the
        // return value the same.
        return mResult = doNetworkPost(mService, mUrl, body);
    }

    public SDKHttpRequest networkSecurity(Security security) {
        if (security != null) {
            this.mSecurity = security;
        }
        return this;
    }

    public Response getResult() {
        return mResult;
    }

    public String service() {
        return mService;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void cancel() {
        // Passes false, so a recheck that is already running is not interrupted.
        if (null != this.mRecheckTask) {
            this.mRecheckTask.cancel(false);
        }
        if (null != mOkRequest) {
            mOkRequest.cancel();
        }
    }

    private String makeURL() {
        return sURLBuilder.build(mService);
    }

    private byte[] makeBody(String url, boolean isPostWithExtra) throws Exception {
        //请求Service+jsonData
        String content = sBodyBuilder.build(mService, mJsonData, isPostWithExtra);
        if (UCLog.logDebug()) {
            UCLog.debug(TAG, "request", "url:" + url + ", " + "\n" + "content:" + content);
        }
        try {
            SDKReqBody reqBody = GsonUtil.fromJson(content, SDKReqBody.class);
            // Reads the id back from the serialized body so getRequestId matches what the server
            // receives.
            mRequestId = reqBody.id();
        } catch (Exception e) {
            if (UCLog.logDebug()) {
                e.printStackTrace();
                UCLog.warn(TAG, "Body里不带id？");
            }
        }
        //对传输内容加密处理
        byte[] encryptBytes = mSecurity.encrypt(content.getBytes());
        return encryptBytes;
    }
    /**
     * 接口请求异常降级响应
     */
    private Response makeDegradationResponse(SdkNetworkResponse response){
        String decryptContent = null;
        byte[] contentBytes = null;

        // If there is no payload or decryption fails, the content stays null, but the response
        // still carries the server code and policy.
        if(response.getBytedata() != null){
            if(mSecurity != null) {
                try {
                    contentBytes = mSecurity.decrypt(response.getBytedata());
                    decryptContent = new String(contentBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //日志
        String logroot = "service:" + mService + ", " + "\n" + "content:" + decryptContent;
        if (UCLog.logDebug()) {
            UCLog.debug(TAG, "response", logroot);
        }
        // Unlike makeResponse, this keeps the server response code and policy, so callers can tell
        // a locked API or IP apart from a plain failure.
        Response res = Response.from(mService,response.getResponseCode(),response.getPolicy(),decryptContent);
        return res;
    }

    /**
     * 接口请求响应 解密并转为Response
     */
    private Response makeResponse(byte[] contentBytes) {
        String decryptContent = null;
        // Null bytes or a failed decryption leave the content null, and Response.from then builds
        // the response from a null body.
        if(contentBytes != null){
            if(mSecurity != null) {
                try {
                    contentBytes = mSecurity.decrypt(contentBytes);
                    decryptContent = new String(contentBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Response res = Response.from(mService,decryptContent);
        //打印日志
        String logroot = "service:" + mService + ", " + "\n" + "content:" + decryptContent;
        {
            // Success is logged as debug and failure as a warning, both only when debug logging is
            // on.
            if (res.success()) {
                if (UCLog.logDebug()) {
                    UCLog.debug(TAG, "response", logroot);
                }
            } else {
                if (UCLog.logDebug()) {
                    UCLog.warn(TAG, "response", logroot);
                }
            }
        }
        return res;
    }

    @Deprecated
    public Response doPost(String url, byte[] body) {
        // A new OkRequest is created for each call and kept in the field so cancel() can reach it
        // while post blocks.
        mOkRequest = new OkRequest(mInstanceId, null);
        //发送网络请求
        byte[] contentBytes = mOkRequest.post(url, body);
        // Checked after post returns, so a cancelled request yields a cancel response even if
        // bytes arrived.
        if (mOkRequest.isCanceled()) {
            return Response.makeCancel();
        } else {
            //解密+转Response
            return makeResponse(contentBytes);
        }
    }
    /**
     * 发送请求
     */
    private Response doNetworkPost(String service, String url, byte[] body) {
        try {
            // mTimeout is the only per-request timeout the network layer receives.
            SdkNetworkRequest request = new SdkNetworkRequest(service,url,body,mTimeout);
            NetworkBusiness business = NetworkBusiness.build(SDKNetworkManager.instance(),request);
            SdkNetworkResponse response = business.syncRequest();
            // Checked in this order: API success, then no network, timeout, network error, locked
            // API or IP; anything else counts as a cancel.
            if(response.isApiSuccess()){
                if(service.contains("add")){
                    mResult = makeResponse(response.getBytedata());
                }else{
                    mResult = makeResponse(response.getBytedata());
                }

            }else{
                if(response.isNoNetwork()){
                    mResult = Response.makeNoNetwork(response.getRetMsg());
                }else if(response.isNetworkTimeout()){
                    mResult = Response.makeNetworkTimeout(response.getRetMsg());
                }else if(response.isNetworkError()){
                    mResult = Response.makeNetworkError(response.getRetMsg());
                }else if(response.isApiLockedResult() || response.isIpLocked()){//接口或ip被封禁时降级处理
                    // For a locked API or IP, the body is still decrypted and returned with the
                    // server code and policy, not a generic error.
                    mResult = makeDegradationResponse(response);
                }else{
                    mResult = Response.makeCancel();
                }
            }
            // Stats are committed with the final code. An exception here or earlier is caught
            // below, and mResult becomes a network error.
            business.onEndAndCommitStat(mResult.code());

        } catch (Exception e) {
            // Any failure while building, sending or classifying ends as a network error carrying
            // the exception message.
            mResult = Response.makeNetworkError(e.getMessage());
        }
        return mResult;
    }

    /**
     * 描述: 同步请求网络
     * @param service 接口请求的Key，bg.sdk.login.codeLogin
     * @param jsonObject 接口的请求参数封装
     * @param ve 请求参数ve
     */
    public SdkResponse request(String service, final IJSONObject jsonObject, String ve) {
        // The service argument goes only into RequestParams; the URL and mService of this instance
        // stay as they were, and mService is still used for logging and the network request.
        RequestParams params = new RequestParams(service, ve);
        params.setData(jsonObject);
        return  syncPostInternal(params);
    }
    /**
     * 指定实例请求
     * @param service
     * @param jsonObject
     * @param ve
     * @return
     */
    public SdkResponse syncPostForInstance(String service,final IJSONObject jsonObject, String ve) {
        // Same flow as request: it serializes the data, but the target URL and mService come from
        // this instance.
        RequestParams params = new RequestParams(service, ve);
        params.setData(jsonObject);
        return  syncPostInternal(params);
    }

    private SdkResponse parsePost(String url, String parameters, String service, boolean retry) {
        String logroot = " url=" + url + ",service=" + service;
        String loghead = logroot + ",errorMsg=";

        //隐藏敏感字段password
        String hidePassword = parameters;
        // Masks passwords for logging only; the body still carries the real value. Example:
        // {"password":"abc","n":1} logs as {"password":"*","n":1}. The pattern matches only with
        // no space after the colon.
        if (parameters.contains("\"password\":\"")) {
            hidePassword = parameters.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
        }
        if (UCLog.logDebug()) {
            UCLog.debug(TAG, "parsePost", "request:" + logroot + ",content=" + hidePassword);
        }
        int code;
        try {
            //加密+网络请求 ，返回SdkResponse
            if (mBody == null) {
                byte[] encryptBytes;
                try {
                    //对传输内容加密处理
                    encryptBytes = mSecurity.encrypt(parameters.getBytes());
                    mBody = encryptBytes;
                } catch (Exception e) {
                    e.printStackTrace();
                    // An encryption failure returns error code -4 without touching the network.
                    return SdkResponse.getErrorReponse(-4, mService);
                }
            }
            //阻塞式网络请求
            mResult = doNetworkPost(service, url, mBody);
            // The code picks the branch: -1, then 508 or 509, then positive with content, then
            // -11, then the failure cases.
            code = mResult.code();
            String content = "";
            if(mResult.data() != null){
                content = mResult.data().toString();
            }
            // Code -1 means the server could not decrypt the request. Returning null makes
            // syncPostInternal produce a generic error.
            if (mResult.code() == -1) {
                UCLog.error(TAG, "parsePost", loghead + "server failed to decrypt request data,"+"content=" + content, null, 61);
                return null;
            } else if (code == 509 || code == 508) {
                // Codes 508 and 509 are wrapped as they are, whatever the content.
                return new SdkResponse(service, mResult);
            } else if (mResult.code() > 0 && !TextUtils.isEmpty(content)) {
                //成功的响应码>0
                if (content.contains("\"password\":\"")) {
                    // Masks passwords in the reply before the debug log, as for the request.
                    content = content.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
                }
                if (UCLog.logDebug()) {
                    UCLog.debug(TAG,"parsePost","response:" + logroot + ",content=" + content);
                }
                SdkResponse response = new SdkResponse(service, mResult);
                return response;
            } else if (code == -11) {
                if (UCLog.logDebug()) {
                    UCLog.debug(TAG,"parsePost","用户主动断开HTTP连接");
                }
                // Code -11 maps to an error response with the same code and an empty service.
                return SdkResponse.getErrorReponse(-11, "");
            } else {
                loghead = logroot + ",responseCode=" + code + ",errorMsg=";
                // Code -3 returns null without a resend.
                if (code == -3) {
                    /**-3网络异常*/
                    if (UCLog.logDebug()) {
                        UCLog.debug(TAG,"parsePost",loghead + "client not network," + "content=" + content);
                    }
                    return null;
                }else if (!TextUtils.isEmpty(content)) {
                    // Lowercased, so the markup and keyword checks ignore case.
                    String lowerContent = content.toLowerCase();
                    // An HTML or XML reply is treated as a page from something between client and
                    // server, not as SDK data.
                    if (lowerContent.indexOf("<html") != -1 || lowerContent.indexOf("<?xml") != -1) {
                        //是否遇到wlan认证页面
                        if (lowerContent.indexOf("wlan") != -1) {
                            if (UCLog.logDebug()) {
                                UCLog.debug(TAG, "parsePost", loghead + "response decode failed，" + "category = wlan，" + "content=" + content);
                            }
                            return null;
                            //授权
                        } else if (lowerContent.indexOf("authentication is required") != -1) {
                            if (UCLog.logDebug()) {
                                UCLog.debug(TAG,"parsePost",loghead + "response decode failed，" + "category = Authentication is required，" + "content=" + content);
                            }
                            return null;
                        } else {
                            // The resend passes retry=false, so one call makes at most two network
                            // requests.
                            if (retry) {
                              //重试
                                if (UCLog.logDebug()) {
                                    UCLog.debug(TAG,"parsePost",loghead + "response decode failed," + "content=" + content);
                                }
                                return parsePost(url, parameters, service, false);
                            } else {
                                UCLog.error(TAG,"parsePost",loghead + "response decode failed," + "content=" + content, null, 61);
                                return null;
                            }
                        }
                    } else if (lowerContent.indexOf("auth") != -1) {
                        // A non-markup reply containing "auth" anywhere returns null without a
                        // resend.
                        if (UCLog.logDebug()) {
                            UCLog.debug(TAG,"parsePost",loghead + "response decode failed，" +"category = auth，" + "content="+ content);
                        }
                        return null;
                    } else {
                        if (retry) {
                            if (UCLog.logDebug()) {
                                UCLog.debug(TAG, "parsePost", loghead + "response decode failed," + "content=" + content);
                            }
                            // Any other non-empty unreadable reply gets the single resend.
                            return parsePost(url, parameters, service, false);
                        } else {
                            UCLog.error(TAG,"parsePost",loghead + "response decode failed," +"content=" + content, null, 61);
                            return null;
                        }
                    }
                }
                // Reached when the code is not positive, or is positive with empty content.
                // Example: code 0 with an empty body ends here as null.
                return null;
            }
        } catch (IllegalStateException e) {
            // Exceptions are logged and fall through to null, which syncPostInternal turns into a
            // generic error.
            UCLog.error(TAG, "parsePost", loghead + e.getMessage(), e, 2);
        } catch (Exception e) {
            UCLog.error(TAG, "parsePost", loghead + e.getMessage(), e, 2);
        }
        return null;
    }

    private  boolean prevHandle(){
        // With no handlers, every request goes ahead.
        if(mPrevHandlers.isEmpty()){
            return false;
        }else{
            // &= calls every handler even after a false, and the request is dropped only if all
            // return true. Example: handlers returning true then false give false, so the request
            // is sent.
            boolean result = true;
            for (IPrevHandler handler : mPrevHandlers) {
                result &= handler.handle(mService);
            }
            return  result;
        }
    }

    public interface IPrevHandler{
        /**
         * Returning true votes to drop the request for the named service.
         */
        boolean handle(String service);
    }

    public static void setBodyBuilder(BodyBuilder builder) {
        // Null is rejected through Check.d, and the previous builder stays in place.
        if (builder != null){
            sBodyBuilder = builder;
        }else {
            Check.d(false);
        }
    }

    public static void setURLBuilder(URLBuilder builder) {
        // Null is rejected through Check.d, and the previous builder stays in place.
        if (builder != null){
            sURLBuilder = builder;
        }else {
            Check.d(false);
        }
    }

}
