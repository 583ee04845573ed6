/*
 * Runs an identity-verification flow for the host app: a one-time SDK setup, then static entry
 * points that call backend services, show a progress dialog, and either open
 * RNRPCustomDialogFragment on a returned URL or run RPVerify with a returned token. A single
 * RNRPManager instance holds the state of one flow at a time: host activity, target biz id, window
 * mode, listener, user id and progress dialog. Each start call overwrites that state, so a later
 * call replaces an earlier one. init must run before any other call, because every entry point
 * dereferences sInstance. Outcomes reach OnRNRPStateChangeListener.onFinish, either straight from
 * network callbacks or through notifyRNRPStateChange, which delivers once and then clears the
 * listener.
 */
package cn.selberix.ieu.rnrp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.selberix.ieu.rnrp.api.impl.QueryRNRPService;
import cn.selberix.ieu.rnrp.api.impl.RealNameAuthURLService;
import cn.selberix.ieu.rnrp.api.impl.SyncRPResultService;
import cn.selberix.ieu.rnrp.config.Configuration;
import cn.selberix.ieu.rnrp.gui.CustomProgressDialog;
import cn.selberix.ieu.rnrp.gui.RNRPCustomDialogFragment;
import cn.selberix.ieu.rnrp.jsbridge.IInternalCallback;
import cn.selberix.ieu.rnrp.jsbridge.RNRPJsBridge;
import cn.selberix.ieu.rnrp.log.MLog;
import cn.selberix.ieu.rnrp.mtop.AuthURLBody;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifytokenGetRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifytokenGetResponse;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifytokenGetResponseData;
import cn.selberix.ieu.rnrp.tools.log.Logger2;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.realidentity.RPEnv;
import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.alibaba.security.realidentity.jsbridge.RP;
import com.r2.diablo.arch.component.diablolog.DiabloLog;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.analytics.DiablobaseAnalytics;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.framework.windvane.DiabloUCWebViewFragment;
import com.taobao.mtop.MtopWVPluginRegister;
import com.uploader.export.UploaderGlobal;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl2;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Singleton that holds one verification flow's state; the static entry points write its fields,
 * and instance accessors read them back.
 */
public class RNRPManager {
    private static final String TAG = "RNRPManager";

    /**
     * Window modes are passed unchanged into the request and stored in mCurrentWindowFeature;
     * nothing in this class branches on them.
     */
    public final static int FEATURE_FULL_WINDOW = 0;
    public final static int FEATURE_HALF_WINDOW = 1;
    public final static int FEATURE_DIALOG_WINDOW = 2;

    /**
     * Navigation page type that routes "RNRPbrowser" to RNRPCustomDialogFragment, the same fragment the
     * start methods show directly.
     */
    public static final Navigation.PageType LINK_BROWSER = new Navigation.PageType("RNRPbrowser", "RNRPBrowser", RNRPCustomDialogFragment.class.getName());
    /**
     * Stays null until init runs, so get() and every entry point fail with a NullPointerException
     * if init was skipped.
     */
    static RNRPManager sInstance;

    /**
     * Set once in the constructor; supplies the biz id sent with every request and the context
     * used during setup.
     */
    private Configuration mConfig;
    /**
     * Created and dismissed only inside main-thread runnables, and at most one instance is kept;
     * showing a new one first dismisses the old one.
     */
    private CustomProgressDialog mProgressDialog = null;
    /**
     * Set from the uid in the auth-URL response of startRNRPByNative; stays empty until that call
     * succeeds.
     */
    private String mCurrentUserId = "";
    /**
     * The biz id of the most recent query or start call, overwritten by every entry point.
     */
    private String mInvokeTargetBizId = "";
    /**
     * Held weakly so the manager does not keep a finished activity alive;
     * getCurrentFragmentActivity falls back to the framework's current activity once it is
     * cleared.
     */
    private WeakReference<FragmentActivity> mCurrentFragmentActivity = null;
    /**
     * Read by syncRPInfo to tag the result sync, so it must be set by a start call before
     * verification results are synced.
     */
    private String mCurrentTargetBizId = ""; //启动后设置的
    private int mCurrentWindowFeature = FEATURE_FULL_WINDOW;

    /**
     * Receives a single onFinish; notifyRNRPStateChange nulls it after delivering, but the direct
     * callbacks in the start methods do not clear it.
     */
    private OnRNRPStateChangeListener mOnStateChangeListener = null;

    /**
     * Private constructor, so the only instance is the one initInternal creates.
     */
    private RNRPManager(@NonNull Configuration config) {
        mConfig = config;
    }

    //SDK是否初始化过
    private static volatile boolean isInited = false;

    /**
     * Returns null before init; callers must check isInit or be sure that setup has already
     * happened.
     */
    public static RNRPManager get() {
        return sInstance;
    }

    /**
     * Double-checked locking: the volatile flag lets later calls skip the lock, and the second
     * check inside the lock stops two threads from both running setup. A second call with a
     * different Configuration is ignored.
     */
    public static void init(@NonNull Configuration config) {
        if (!isInited) {
            synchronized (RNRPManager.class) {
                if (!isInited) {
                    //初始化SDK
                    initInternal(config);

                    // The flag is set only after initInternal returns, so a throw during setup
                    // leaves it false and a later init runs setup again.
                    isInited = true;
                    MLog.d(TAG,"RNRP-Sdk init completed!");
                }
            }
        }
    }

    /**
     * Order matters: sInstance is created first so it is never null once setup completes, then
     * logging, then the verification SDK, then the web bridge plugin.
     */
    private static void initInternal(Configuration configuration) {
        Log.d("RN-Sdk",  "RNRP-Sdk init beigin!");
        sInstance = new RNRPManager(configuration);
        // The log level comes only from the debuggable flag; its two numeric values are passed as
        // they are.
        MLog.init(configuration.getDebuggable() ? 1 : 16);
        Logger2.init(configuration.getAppContext());
        // Configures the upload and verification SDKs for the environment before the bridge plugin
        // is registered.
        initRPVerify(configuration);

        //注册jsbridge
        DiablobaseWebView.getInstance().registerWVPlugin("RNRPJsBridge", RNRPJsBridge.class);

        // The analytics log instance can be null; every log write in this class is guarded the
        // same way and skipped silently.
        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
        if (logInstance != null) {
            logInstance.newLogItem("init_start").add("result", "Y").commit();
        }
    }

    /**
     * Both switches map getEnvMode the same way; any value other than 1 or 2 (for example 5 or -1)
     * falls to the default and is treated like 0.
     */
    private static void initRPVerify(Configuration config) {
        int env;
        UploaderGlobal.setContext(config.getAppContext());
        // 环境模式：0 线上，1 预发，2 日常
        switch (config.getEnvMode()) {
            case 0:
            default:
                env = 0;
                break;
            case 1:
                env = 1;
                break;
            case 2:
                env = 2;
                break;
        }
        // The same app key is stored under all three element slots, so every uploader environment
        // uses one key.
        UploaderGlobal.putElement(0, config.getMTopAppKey());
        UploaderGlobal.putElement(2, config.getMTopAppKey());
        UploaderGlobal.putElement(1, config.getMTopAppKey());

        // The environment chosen above is applied to the uploader dependency before it is
        // registered globally.
        UploaderEnvironmentImpl2 environmentimpl = new UploaderEnvironmentImpl2(config.
                getAppContext());
        environmentimpl.setEnvironment(env);
        UploaderGlobal.putDependency(new UploaderDependencyImpl(config.getAppContext(), environmentimpl));

        // Registers the network plugin for web pages before the RP plugin is registered below.
        MtopWVPluginRegister.register();

        final RPEnv rpEnv;
        // Repeats the env-mode mapping, this time as the RPEnv value that RPVerify.init needs.
        switch (config.getEnvMode()) {
            case 0:
            default:
                rpEnv = RPEnv.ONLINE;
                break;
            case 1:
                rpEnv = RPEnv.PRE;
                break;
            case 2:
                rpEnv = RPEnv.DAILY;
                break;
        }
        RPVerify.init(config.getAppContext(), rpEnv);
        // Exposes the verification SDK to web pages under the plugin name "RP".
        WVPluginManager.registerPlugin("RP", RP.class);
    }

    /**
     * Reads the volatile flag, so the answer is current across threads; true only after a full
     * init.
     */
    public static boolean isInit() {
        return isInited;
    }

    /**
     * 根据 targetBizId 查询实名实人信息
     *
     * @param targetBizId 实名实人id
     * @param targetSid   实名实人sid
     * @param callback    查询回调
     */
    @Keep
    public static void queryRNRPByNative(@NonNull final String targetBizId,
                                         @NonNull final String targetSid,
                                         @NonNull final QueryDataCallback callback) {
        // The same message goes to the debug log and to analytics field a1 for tracing.
        final String msg = "invoke queryRNByNative(targetBizId:" + targetBizId + " targetSid:" + targetSid + " )";
        MLog.d("RN-Sdk", msg);
        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
        if (logInstance != null) {
            logInstance.newLogItem("query_rnrp_start").add("a1", msg).add("result", "Y").commit();
        }

        // Only the invoke biz id is recorded here; activity, listener and window mode are left as
        // the last start call set them.
        RNRPManager.get().mInvokeTargetBizId = targetBizId;
        QueryRNRPService queryRNRPService = new QueryRNRPService();
        // Uses the configured biz id; the result is delivered only through callback, and no
        // progress dialog is shown for queries.
        queryRNRPService.query(targetBizId, targetSid,  sInstance.mConfig.getBizId() ,callback);
    }

    /**
     * 启动实名流程【入口类】
     *
     * @param fragmentActivity 宿主FragmentActivity
     * @param targetBizId 实名实人id
     * @param targetSid   实名实人sid
     * @param windowFeature
     *                    全屏模式，0
            半屏模式，1
            对话框模式，2
     * @param scene       业务场景
     * @param gameId      游戏id
     * @param listener    流程状态监听
     */
    @Keep
    public static void startRNByNative(@NonNull final FragmentActivity fragmentActivity,
                                       @NonNull String targetBizId,
                                       @NonNull String targetSid,
                                       int windowFeature,
                                       String scene,
                                       long gameId,
                                       @NonNull final OnRNRPStateChangeListener listener) {
        // Built once and reused for the debug log and the "start_rn" analytics item.
        final String msg = "invoke startRNByNative(targetBizId:" + targetBizId + " targetSid:" + targetSid + " windowFeature:" + windowFeature + " gameId:" + gameId + " scene:" + scene +  ")";
        MLog.d("RN-Sdk", msg);
        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
        if (logInstance != null) {
            logInstance.newLogItem("start_rn").add("a1", msg).add("result", "Y").commit();
        }

        // Shared state is written before the request so that the fragment and other code can read
        // the current activity, biz id and window mode while the flow runs.
        RNRPManager.get().mCurrentFragmentActivity = new WeakReference<>(fragmentActivity);
        // 设置当前实名实人的targetBizId;
        RNRPManager.get().mInvokeTargetBizId = targetBizId;
        RNRPManager.get().mCurrentWindowFeature = windowFeature;
        // Shows the progress dialog; every branch of the callback below dismisses it.
        RNRPManager.get().showProgressDialog(fragmentActivity);
        RNRPManager.get().setCurrentTargetBizId(targetBizId);
        RNRPManager.get().setOnStateChangeListener(listener);
        // onStart fires before the request is sent, so onStart is always followed by one onFinish
        // from this method or the page result path.
        listener.onStart();
        RealNameAuthURLService realNameAuthURLService = new RealNameAuthURLService();
        // RealNameAuthURLService performs the request; success means data holds the URL to open in
        // the dialog fragment.
        realNameAuthURLService.realNameAuthURL(targetBizId, targetSid, sInstance.mConfig.getBizId(), windowFeature, scene, gameId,  new QueryDataCallback() {
            @Override
            public void onResponse(boolean success, int code, String msg, String data) {
                // The dialog is dismissed first, whichever way the call ends.
                sInstance.dismissProgressDialog();
                // On failure the numeric code becomes a string, for example 500 becomes "500", and
                // the listener finishes with false at once.
                if (success == false) {
                    RespInfo respInfo = RespInfo.warp();
                    respInfo.setCode(String.valueOf(code));
                    respInfo.setMessage(msg);
                    listener.onFinish(false, respInfo);
                } else {
                    // On success the URL goes into the fragment's arguments under the web view's
                    // URL key; the listener is not called here, so the result must come later
                    // through notifyRNRPStateChange.
                    RNRPCustomDialogFragment rnrpDialogFragment = new RNRPCustomDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(DiabloUCWebViewFragment.URL, data);
                    rnrpDialogFragment.setBundleArguments(bundle);
                    rnrpDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "rnrp");
                }
            }
        });
    }

    /**
     * 启动实名实人流程【入口类】
     *
     * @param fragmentActivity   宿主FragmentActivity
     * @param targetBizId 实名实人id
     * @param targetSid   实名实人sid
     * @param windowFeature
     *                    全屏模式，0
            半屏模式，1
            对话框模式，2
     * @param scene       业务场景
     * @param gameId      游戏id
     * @param listener    流程状态监听
     */
    @Keep
    public static void startRNRPByNative(@NonNull final FragmentActivity fragmentActivity, @NonNull final String targetBizId,
                                         @NonNull final String targetSid, final int windowFeature, final String scene, long gameId, @NonNull final OnRNRPStateChangeListener listener) {
        // Recorded in the "start_rnrp" analytics item as a1.
        String msg = "invoke startRNRPByNative(targetBizId:" + targetBizId + " targetSid:" + targetSid + " windowFeature:" + windowFeature + " gameId:" + gameId + " scene:" + scene + ")";
        MLog.d("RN-Sdk", msg);
        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
        if (logInstance != null) {
            logInstance.newLogItem("start_rnrp").add("a1", msg).add("result", "Y").commit();
        }

        // Sets the same shared state as startRNByNative, since both flows end in the same dialog
        // fragment.
        RNRPManager.get().mCurrentFragmentActivity = new WeakReference<>(fragmentActivity);
        // 设置当前实名实人的targetBizId;
        RNRPManager.get().mInvokeTargetBizId = targetBizId;
        RNRPManager.get().mCurrentWindowFeature = windowFeature;
        RNRPManager.get().showProgressDialog(fragmentActivity);
        RNRPManager.get().setCurrentTargetBizId(targetBizId);
        RNRPManager.get().setOnStateChangeListener(listener);

        // Fills the auth-URL request from the arguments, the configured biz id and the app
        // options; the fixed values are sent exactly as given.
        MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest request = new MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest();
        request.setSceneId("APP");
        request.setTargetBizId(targetBizId);
        request.setNEED_SESSION(false);
        request.setNEED_ECODE(false);
        request.setBizId(sInstance.mConfig.getBizId());

        request.setSdkVer("1.0.1");
        request.setOs("android");
        request.setIp("1.0.0.0");
        request.setScene(scene);
        request.setGameId(gameId);
        request.setCroStrategy(1L);
        request.setAppKey(DiablobaseApp.getInstance().getOptions().getAppKey());
        request.setTargetSid(targetSid);
        request.setWindowFeature(windowFeature);

        // startTime feeds the duration field of each analytics item, for example a callback 350 ms
        // later logs "350"; requestId links this request with its log items as a2.
        final long startTime = System.currentTimeMillis();
        final String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setDeviceId(DiablobaseApp.getInstance().getOptions().getUtdid());

        // onStart runs before enqueue, so the listener sees onStart even if the network fails at
        // once.
        listener.onStart();
        MTopInterfaceManager
                .getRealnameUpdateAuthURLApi()
                .realnameUpdateAuthURLAPI(request)
                .enqueue(new Callback<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse>() {
                    @Override
                    public void onFailure(Call<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> call, Throwable t) {
                        // Network or transport failure: dismiss the dialog, log the throwable
                        // message, and finish with code NETWORK_EXCEPTION.
                        sInstance.dismissProgressDialog();
                        MLog.d("RN-Sdk", "onFailure() called with: call = [" + call + "], throwable = [" + t + "]");
                        long duration = System.currentTimeMillis() - startTime;
                        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                        if (logInstance != null) {
                            logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realname.update.authurl.find").add("a2", requestId).add("a3", "NETWORK_EXCEPTION").add("code", "onFailure").add("msg", t.getMessage()).add("duration", Long.toString(duration)).add("result", "N").commit();
                        }
                        RespInfo respInfo = RespInfo.warp();
                        respInfo.setCode("NETWORK_EXCEPTION");
                        respInfo.setMessage(t.getMessage());
                        listener.onFinish(false, respInfo);
                    }

                    @Override
                    public void onResponse(Call<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> call, Response<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> response) {
                        // Three failure checks run in order (transport status, null data, then
                        // missing URL), and each ends the flow with onFinish(false).
                        MLog.d("RN-Sdk", "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                        long duration = System.currentTimeMillis() - startTime;

                        // The message starts as the response message, and each branch below
                        // overwrites it when reporting.
                        RespInfo respInfo = RespInfo.warp();
                        respInfo.setMessage(response.message());

                        // The dialog is dismissed before any branch, so no path leaves it showing.
                        sInstance.dismissProgressDialog();

                        // Not successful at the transport level: the analytics entry keeps the
                        // real error code and message, but the listener only gets a fixed
                        // network-failure message.
                        if (!response.isSuccessful()) {
                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realname.update.authurl.find").add("a2", requestId).add("a3", response.code()).add("code",  response.getErrorCode()).add("msg", response.getErrorMsg()).add("duration", Long.toString(duration)).add("result", "N").commit();
                            }

                            respInfo.setCode("NETWORK_EXCEPTION");
                            respInfo.setMessage("连接失败，请检查设备网络情况。");
                            listener.onFinish(false, respInfo);
                            return;
                        }

                        // Successful transport with no data is reported as FAILURE with a fixed
                        // message.
                        MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse res = response.data();
                        if (res == null) {
                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realname.update.authurl.find").add("a2", requestId).add("a3", response.code()).add("code", response.getErrorCode()).add("msg", "resp is null").add("duration", Long.toString(duration)).add("result", "N").commit();
                            }

                            respInfo.setCode("FAILURE");
                            respInfo.setMessage("获取实名实人服务出错！");
                            listener.onFinish(false, respInfo);
                            return;
                        }
                        // The bundle carries targetBizId and targetSid so the fragment can read
                        // them along with the URL.
                        AuthURLBody authURLBody = res.getData();
                        Bundle bundle = new Bundle();
                        bundle.putString("targetBizId", targetBizId);
                        bundle.putString("targetSid", targetSid);
                        // A null body or an empty URL makes the flow fail with the server's own
                        // code and message, which are passed straight to the listener.
                        if (null == authURLBody || TextUtils.isEmpty(authURLBody.getAuthUrl())) {
                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realname.update.authurl.find").add("a2", requestId).add("a3", response.code()).add("a4", "getAuthUrl为空").add("code", res.getCode()).add("msg", res.getMsg()).add("duration", Long.toString(duration)).add("result", "N").commit();
                            }

                            respInfo.setCode(res.getCode());
                            respInfo.setMessage(res.getMsg());
                            listener.onFinish(false, respInfo);
                        } else {
                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realname.update.authurl.find").add("a2", requestId).add("a3", response.code()).add("code", res.getCode()).add("msg", res.getMsg()).add("duration", Long.toString(duration)).add("result", "Y").commit();
                            }

                            // The uid from the response is kept for later reads through
                            // getCurrentUserId.
                            RNRPManager.get().setCurrentUserId(authURLBody.getUid());
                            MLog.d("RN-Sdk", " " + authURLBody.getAuthUrl());
                            RNRPCustomDialogFragment rnrpDialogFragment = new RNRPCustomDialogFragment();
                            // Launch is the same as in startRNByNative, but the arguments also
                            // carry the target ids; the listener is completed later, not here.
                            bundle.putString(DiabloUCWebViewFragment.URL, authURLBody.getAuthUrl());
                            rnrpDialogFragment.setBundleArguments(bundle);
                            rnrpDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "rnrp");
                        }
                    }
                });
    }

    /**
     * 启动实人SDK流程【入口类】
     *
     * @param activity        当前Activity。
     * @param targetBizId     实名实人id
     * @param targetSid       实名实人sid
     * @param windowFeature   窗口模式
     * @param scene           业务场景
     * @param listener        流程状态监听
     */
    @Keep
    public static void startRPByNative(final Activity activity, String targetBizId, String targetSid, int windowFeature, String scene, final OnRNRPStateChangeListener listener) {
        // Logged as the "start_rp" analytics item.
        final String msg = "invoke startRPByNative(targetBizId:" + targetBizId + " targetSid:" + targetSid + " windowFeature:" + windowFeature + " scene:" + scene + ")";
        MLog.d("RN-Sdk", msg);
        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
        if (logInstance != null) {
            logInstance.newLogItem("start_rp").add("a1", msg).add("result", "Y").commit();
        }

        // Unlike the other start methods, this one does not store the activity or the listener, so
        // notifyRNRPStateChange would reach whatever listener an earlier call left.
        RNRPManager.get().mInvokeTargetBizId = targetBizId;
        RNRPManager.get().showProgressDialog(activity);
        RNRPManager.get().setCurrentTargetBizId(targetBizId);
        RNRPManager.get().mCurrentWindowFeature = windowFeature;

        // Token request built like the auth-URL request, but without scene, game id or window
        // mode.
        MtopIeuMemberAccountRealpersonVerifytokenGetRequest request = new MtopIeuMemberAccountRealpersonVerifytokenGetRequest();
        request.setSceneId("APP");
        request.setTargetBizId(targetBizId);
        request.setNEED_SESSION(false);
        request.setNEED_ECODE(false);
        request.setBizId(sInstance.mConfig.getBizId());

        request.setSdkVer("1.0.1");
        request.setOs("android");
        request.setIp("1.0.0.0");
        request.setCroStrategy(1L);
        request.setAppKey(DiablobaseApp.getInstance().getOptions().getAppKey());
        request.setTargetSid(targetSid);

        // Same timing and request-id scheme as startRNRPByNative, logged under the token API name.
        final long startTime = System.currentTimeMillis();
        final String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setDeviceId(DiablobaseApp.getInstance().getOptions().getUtdid());

        // onStart is called before the request, so each path below must end with one onFinish.
        listener.onStart();
        MTopInterfaceManager
                .getQueryRealPersonTokenApi()
                .queryRealPersonTokenApi(request)
                .enqueue(new Callback<MtopIeuMemberAccountRealpersonVerifytokenGetResponse>() {
                    @Override
                    public void onFailure(Call<MtopIeuMemberAccountRealpersonVerifytokenGetResponse> call, Throwable t) {
                        // Network failure: dismiss, log, and finish with NETWORK_EXCEPTION and the
                        // throwable's message.
                        RNRPManager.get().dismissProgressDialog();
                        Log.d("RN-Sdk", "onFailure() called with: call = [" + call + "], throwable = [" + t + "]");
                        long duration = System.currentTimeMillis() - startTime;
                        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                        if (logInstance != null) {
                            logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realperson.verifytoken.get").add("a2", requestId).add("a3", "NETWORK_EXCEPTION").add("code", "onFailure").add("msg", t.getMessage()).add("duration", Long.toString(duration)).add("result", "N").commit();
                        }

                        RespInfo respInfo = RespInfo.warp();
                        respInfo.setCode("NETWORK_EXCEPTION");
                        respInfo.setMessage(t.getMessage());
                        listener.onFinish(false, respInfo);
                    }

                    @Override
                    public void onResponse(Call<MtopIeuMemberAccountRealpersonVerifytokenGetResponse> call, Response<MtopIeuMemberAccountRealpersonVerifytokenGetResponse> response) {
                        MLog.d("RN-Sdk", "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                        long duration = System.currentTimeMillis() - startTime;

                        // Final so the nested RPVerify and sync callbacks can fill in and deliver
                        // this same object.
                        final RespInfo respInfo = RespInfo.warp();
                        respInfo.setMessage(response.message());

                        // Dismissed here before verification starts; syncRPInfo shows it again if
                        // the verification passes.
                        RNRPManager.get().dismissProgressDialog();
                        // In these failure branches the listener is notified before the analytics
                        // write, the reverse of the order in startRNRPByNative.
                        if (!response.isSuccessful()) {
                            respInfo.setCode("NETWORK_EXCEPTION");
                            respInfo.setMessage("连接失败，请检查设备网络情况。");
                            listener.onFinish(false, respInfo);

                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realperson.verifytoken.get").add("a2", requestId).add("a3", response.code()).add("code", response.getErrorCode()).add("msg", response.getErrorMsg()).add("duration",Long.toString(duration)).add("result", "N").commit();
                            }
                            return;
                        }
                        // A null response body is reported as FAILURE with a fixed message.
                        MtopIeuMemberAccountRealpersonVerifytokenGetResponse body = response.data();
                        if (body == null) {
                            respInfo.setCode("FAILURE");
                            respInfo.setMessage("获取实人服务出错！");
                            listener.onFinish(false, respInfo);

                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realperson.verifytoken.get").add("a2", requestId).add("a3", response.code()).add("code", response.getErrorCode()).add("msg", "resp is null").add("duration", Long.toString(duration)).add("result", "N").commit();
                            }
                            return;
                        }
                        final MtopIeuMemberAccountRealpersonVerifytokenGetResponseData data = body.getData();
                        // A missing data object or an empty token stops the flow. The message
                        // joins server code and message with a colon, for example "E01" and "bad"
                        // give "E01:bad".
                        if (data == null || TextUtils.isEmpty(data.getCroToken())) {
                            respInfo.setCode("FAILURE");
                            respInfo.setMessage(body.getCode() + ":" + body.getMsg());
                            listener.onFinish(false, respInfo);
                            DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                            if (logInstance != null) {
                                logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realperson.verifytoken.get").add("a2", requestId).add("a3", response.code()).add("code", body.getCode()).add("msg", body.getMsg()).add("duration", Long.toString(duration)).add("result", "N").commit();
                            }
                            return;
                        }

                        // Success is logged before verification starts, so this entry marks only
                        // that a token was obtained.
                        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                        if (logInstance != null) {
                            logInstance.newLogItem("call_api_end").add("a1", "mtop.ieu.member.account.realperson.verifytoken.get").add("a2", requestId).add("a3", response.code()).add("code", body.getCode()).add("msg", body.getMsg()).add("duration", Long.toString(duration)).add("result", "Y").commit();
                        }

                        // 使用实人服务生成的 Token 启动认证
                        MLog.d("RN-Sdk", data.toString());
                        // The SDK is launched with the token; its onFinish may arrive off the main
                        // thread, which is why the handling below is posted to the main looper.
                        RPVerify.start(activity, data.getCroToken(), new RPEventListener() {
                            @Override
                            public void onFinish(final RPResult auditResult, final String code, final String extra) {
                                // Posting to the main looper keeps the listener callbacks and
                                // dialog work on the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DiabloLog logInstance = DiablobaseAnalytics.getInstance().getLogInstance("rnrp");
                                        if (logInstance != null) {
                                            // When auditResult is null, the raw code and extra
                                            // take its place in the a3 and a4 analytics fields.
                                            logInstance.newLogItem("realperson_commit_sdk_native").add("a1", "" + data.getUid()).add("a2", "realperson").add("a3", auditResult == null ? code : String.valueOf(auditResult.code)).add("a4", auditResult == null ? extra : auditResult.message).add("a5", "native").add("result", "Y").commit();
                                        }

                                        if (auditResult != null) {
                                            MLog.d("RN-Sdk", "code:" + auditResult.code + " message:" + auditResult.message);
                                        } else {
                                            MLog.d("RN-Sdk", "code:" + code + " extra:" + extra);
                                        }
                                        // Identity comparison against AUDIT_PASS; a null or any
                                        // other result goes to the else branch.
                                        if (RPResult.AUDIT_PASS == auditResult) {
                                            // A pass is not final: the ticket and user token are
                                            // synced to the backend first, and only that outcome
                                            // decides success.
                                            RNRPManager.get().syncRPInfo(activity, data.getTicketId(), data.getUserToken(), new IInternalCallback() {
                                                @Override
                                                public void onDataCallback(String code, String msg) {
                                                    // Dismisses the dialog that syncRPInfo showed.
                                                    sInstance.dismissProgressDialog();

                                                    // Only the exact code "SUCCESS" counts; the listener
                                                    // then gets data as JSON with one ticketId field,
                                                    // for example {"ticketId":"t1"}.
                                                    if (TextUtils.equals(code, "SUCCESS")) {
                                                        respInfo.setCode("SUCCESS");
                                                        respInfo.setMessage("");
                                                        JSONObject object = new JSONObject();
                                                        object.put("ticketId", data.getTicketId());
                                                        respInfo.setData(object.toJSONString());
                                                        listener.onFinish(true, respInfo);
                                                    } else {
                                                        respInfo.setCode(code);
                                                        // auditResult is AUDIT_PASS on this path, so it is
                                                        // non-null; the sync message is joined with the
                                                        // verification code and message.
                                                        respInfo.setMessage(msg + " " + auditResult.code + ":" + auditResult.message);
                                                        listener.onFinish(false, respInfo);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Every non-pass outcome, whether a null result or any
                                            // other result value, is reported as USER_CANCEL with
                                            // code and detail joined by a colon.
                                            respInfo.setCode("USER_CANCEL");
                                            respInfo.setMessage(auditResult == null ? code + ":" + extra : auditResult.code + ":" + auditResult.message);
                                            listener.onFinish(false, respInfo);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Posted to the main looper so it can be called from network threads; if no dialog is showing,
     * it does nothing.
     */
    public void dismissProgressDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing the reference only after a successful dismiss lets
                    // showProgressDialog create a fresh dialog the next time.
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Throwable throwable) {
                    // Any exception thrown by dismiss still drops the reference, so a broken
                    // dialog is never reused.
                    mProgressDialog = null;
                }
            }
        });
    }

    public Configuration getConfiguration() {
        return mConfig;
    }

    /**
     * Resolution order: a live weakly held activity, otherwise the framework's current activity if
     * it is a FragmentActivity, otherwise null.
     */
    public FragmentActivity getCurrentFragmentActivity() {
        if  (mCurrentFragmentActivity == null) {
            Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
            if (activity instanceof FragmentActivity) {
                return (FragmentActivity)activity;
            }
            return null;
        }

        // The weak reference has been cleared: reset the field so later calls skip this check,
        // then use the same fallback.
        if (mCurrentFragmentActivity.get() == null) {
            mCurrentFragmentActivity = null;
            Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
            if (activity instanceof FragmentActivity) {
                return (FragmentActivity)activity;
            }
            return null;
        }
        return mCurrentFragmentActivity.get();
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    /**
     * Returns whichever mode the last startRNByNative, startRNRPByNative or startRPByNative call
     * set; the default is FEATURE_FULL_WINDOW.
     */
    public int getCurrentWindowFeature() {
        return mCurrentWindowFeature;
    }

    public String getInvokeTargetBizId() {
        return mInvokeTargetBizId;
    }

    /**
     * Delivers a result reported from outside to the stored listener; with no listener, the call
     * only logs a warning and the result is dropped.
     */
    public final void notifyRNRPStateChange(final String code, final String msg, final String data) {
        if (mOnStateChangeListener == null) {
            MLog.w("RN-Sdk", "lister is null! code:" + code + " msg:" + msg);
        } else {
            // The null check runs again on the main thread because the listener may have been
            // cleared between posting and running.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mOnStateChangeListener == null) {
                        MLog.w("RN-Sdk", "lister is null! code:" + code + " msg:" + msg);
                        return;
                    }
                    MLog.w("RN-Sdk", "callback code:" + code + " msg:" + msg);
                    // Only the exact code "SUCCESS" maps to onFinish(true); any other code,
                    // including null, is passed through with false.
                    if (TextUtils.equals(code, "SUCCESS")) {
                        RespInfo respInfo = RespInfo.warp();
                        respInfo.setCode("SUCCESS");
                        respInfo.setMessage(msg);
                        respInfo.setData(data);
                        mOnStateChangeListener.onFinish(true, respInfo);
                    } else {
                        RespInfo respInfo = RespInfo.warp();
                        respInfo.setCode(code);
                        respInfo.setMessage(msg);
                        respInfo.setData(data);
                        mOnStateChangeListener.onFinish(false, respInfo);
                    }
                    // Clearing after delivery means a second notify for the same flow only logs a
                    // warning and does not reach the listener twice.
                    mOnStateChangeListener = null;
                }
            });
        }
    }

    public void setCurrentTargetBizId(String targetBizId) {
        mCurrentTargetBizId = targetBizId;
    }

    public void setCurrentUserId(String userId) {
        mCurrentUserId = userId;
    }


    /**
     * Replaces any earlier listener without notifying it.
     */
    public void setOnStateChangeListener(OnRNRPStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /**
     * A null or finishing activity is skipped, so no dialog is shown and a later dismiss has
     * nothing to close.
     */
    public void showProgressDialog(final Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Creation and show run on the UI thread, where the dismiss runnables also touch
        // mProgressDialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // An existing dialog is dismissed first, so overlapping calls leave one dialog
                // rather than stacking them.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = CustomProgressDialog.createDialog(activity);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Shows the progress dialog and sends the ticket and token to the backend; internalCallback
     * must dismiss the dialog, as the callback in startRPByNative does.
     */
    public void syncRPInfo(final Activity activity, String ticketId, String userToken, IInternalCallback internalCallback) {
        sInstance.showProgressDialog(activity);
        SyncRPResultService syncRPResultService = new SyncRPResultService();
        // Tags the sync with mCurrentTargetBizId, the id set by the most recent start call, not
        // the invoke id.
        syncRPResultService.syncRPResultInfo(sInstance.mConfig.getBizId(), mCurrentTargetBizId, ticketId, userToken, internalCallback);
    }
}
