/*
 * Sets up Mtop gateway instances and caches one MtopRetrofit client per instance id, then routes
 * each client's per-request statistics to reporting sinks. initMtop stores the app settings, sets
 * up the "INNER" instance and the main instance, and starts a background thread for statistics.
 * The getters set up an instance lazily the first time its id is asked for. Setup reads the fields
 * that initMtop stores, so initMtop is expected to run first. Each client's stat listener feeds
 * three sinks: network statistics, the monitor, and StatHelper events, which run on the background
 * thread through WaitingHandler.
 */
package com.r2.diablo.base.data.mtop;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import anetwork.network.cache.a_2;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopRetrofit;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.stat.MtopRetrofitStatListener;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopRequestAnnotations;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata.LiveDataCallAdapterFactory;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.converter.datagson.MtopDataGsonConverterFactory;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.converter.string.MtopDataStringConverterFactory;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsHelper;
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsItem;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.data.DiablobaseData;
import com.r2.diablo.base.data.StatHelper;
import com.r2.diablo.base.monitor.DiablobaseMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.config.b;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

/**
 * {@link #getInnerMtop} 获取仅仅用来方便调用访问后台网关的时候使用的 {@link Mtop} 实例<br/>
 *     {@link #getDiabloMtop} 获取专门给 diablo 业务定义使用的 {@link Mtop} 网关访问实例
 */
public enum MtopHelper {

    /**
     * The only constant, so all the state below is shared process-wide through INSTANCE.
     */
    INSTANCE;

    /**
     * Ids that setupMtopInstance has configured; the getters check it so that a lazily requested
     * id is set up once, and initMtop clears it so every id is configured again with the new
     * settings.
     */
    private List<String> mInstanceIds = new ArrayList<>();

    /**
     * Fallback id used when initMtop receives an empty instance id.
     */
    private static String MTOP_INSTANCE = "diablobase_mtop_instance_id";

    /**
     * Stays null until initStatHandler succeeds; onStat skips posting work while it is null.
     */
    public WaitingHandler handler;
    /**
     * Static flag so the stat thread is created once, even when initMtop runs again.
     */
    private static volatile boolean isHandlerInit = false;
    private HandlerThread handlerThread = null;

    private Context mContext;
    private String mInstanceId;
    private String mTtid;

    /**
     * Both key indexes are passed to MtopSetting.setAppKeyIndex for every id that gets set up.
     */
    private int mAppKeyOnlineIndex;
    private int mAppKeyDailyIndex;
    /**
     * Read by translateEnvNameToEnvMode each time an instance is set up; switchEnvMode updates it.
     */
    private int mEnvType;
    private HashMap<String, String> mtopClientExt;

    private StatHelper mStatHelper;
    private String mAppVersion;
    private String mUtdid;


    /**
     * Clients keyed by instance id; entries are never removed, and initMtop does not clear this
     * map, so a client built before a re-init is reused afterwards.
     */
    private final HashMap<String, MtopRetrofit> mRetrofitHashMap = new HashMap<>();

    /**
     * Turns one stat map into a StatisticsItem, but only for the steps "mtop_response" (success)
     * and "mtop_response_err" (failure); maps with any other step are ignored. Parsing "dur" has
     * no try block here, so a non-numeric duration throws to onStat.
     */
    private void convertToNetworkStatistics(Map<String, String> stat) {
        if (stat.containsKey("step") && stat.get("step").equals("mtop_response")) {
            StatisticsItem item = new StatisticsItem();
            item.reqPath = stat.get("api");
            item.step = stat.get("step");
            item.channelType = 1;
            item.networkType = StatisticsHelper.convertNetTypeToInt();
            item.ip = StatisticsHelper.getExportIP();
            item.isSuccess = true;
            if (stat.containsKey("dur")) {
                item.t3 = Long.parseLong(stat.get("dur"));
            }
            StatisticsHelper.addStatisticsItem(item);
        } else if (stat.containsKey("step") && stat.get("step").equals("mtop_response_err")) {
            StatisticsItem item = new StatisticsItem();
            item.reqPath = stat.get("api");
            item.step = stat.get("step");
            item.channelType = 1;
            item.networkType = StatisticsHelper.convertNetTypeToInt();
            item.ip = StatisticsHelper.getExportIP();
            item.isSuccess = false;
            if (stat.containsKey("dur")) {
                item.t3 = Long.parseLong(stat.get("dur"));
            }
            if (stat.containsKey("error_code")) {
                item.errorCode = stat.get("error_code");
                item.errorMsg = stat.get("error_msg");
            }
            item.clientCode = 2;
            StatisticsHelper.addStatisticsItem(item);
        }

    }

    /**
     * Reports to the monitor: a success records the api plus its timing with code "0", and a
     * failure records the error and, when possible, its timing. If a monitor is missing, that
     * report is skipped; if a duration fails to parse, it is logged and the timing report is
     * skipped.
     */
    private void convertToNetworkUT(Map<String, String> stat) {
        if (stat.containsKey("step") && stat.get("step").equals("mtop_response")) {
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null && stat.containsKey("dur")) {
                try {
                    long duration = Long.parseLong(stat.get("dur"));
                    DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentApiSuccess(stat.get("api"));
                    DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentApiAtTime(stat.get("api"), true, "0", duration);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        } else if (stat.containsKey("step") && stat.get("step").equals("mtop_response_err")) {
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null && stat.containsKey("error_code")) {
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentApiError(stat.get("api"), stat.get("error_code"), stat.get("error_msg"));
            }
            // Timing for a failed call needs both a duration and an error code; the code is passed
            // in place of "0", and the call is reported as failed.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null && stat.containsKey("dur") && stat.containsKey("error_code")) {
                try {
                    long duration = Long.parseLong(stat.get("dur"));
                    DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentApiAtTime(stat.get("api"), false, stat.get("error_code"), duration);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }

    }

    /**
     * Returns the cached client for the id, or builds one over getMtop(instanceId), which also
     * sets up the instance on first use. The string converter is added before the Gson converter,
     * so in the Retrofit manner it gets the first chance to handle a type.
     */
    private MtopRetrofit createMtopRetrofit(String instanceId) {
        if (mRetrofitHashMap.containsKey(instanceId)) {
            return mRetrofitHashMap.get(instanceId);
        }
        MtopRetrofit retrofit = new MtopRetrofit.Builder()
                .client(getMtop(instanceId))
                .addConverterFactory(MtopDataStringConverterFactory.create())
                .addConverterFactory(MtopDataGsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .statListener(new MtopRetrofitStatListener() {
                    @Override
                    public void onStat(Map<String, String> map) {

                        // Monitor reporting runs for every stat; network statistics run only while
                        // StatisticsHelper.enableStatistic is set.
                        convertToNetworkUT(map);
                        if (StatisticsHelper.enableStatistic && map != null) {
                            convertToNetworkStatistics(map);
                        }
                        /**
                         * diablo retrofit 的统计发送给独立的异步统计线程
                         */
                        String mtopApi = map.get("api");
                        // Events are posted only when the map names an api and the stat handler
                        // exists. The task keeps a reference to the same map and reads it later on
                        // the handler thread.
                        if (!TextUtils.isEmpty(mtopApi) && null != handler) {
                            handler.postWatingTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (null != mStatHelper) {
                                            mStatHelper.statEv("diablo_mtop", "retrofit_call", map);
                                        }
                                        // Extra helpers are registered by key; each helper whose
                                        // key is a substring of the api gets the same event. For
                                        // example, the key "mtop.user" matches the api
                                        // "mtop.user.profile.get". Entries whose weak reference
                                        // has been cleared are skipped.
                                        HashMap<String, WeakReference<StatHelper>> extendStat = DiablobaseData.getInstance().getExtendStat();

                                        for (Map.Entry<String, WeakReference<StatHelper>> entry : extendStat.entrySet()) {
                                            if (mtopApi.contains(entry.getKey())) {
                                                if (null != entry.getValue().get()) {
                                                    entry.getValue().get().statEv("diablo_mtop", "retrofit_call", map);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        L.e(e);
                                    }
                                }
                            });
                            L.d("DiabloMonitor ===> MTOP Stat:" + map.toString());
                        }
                    }
                }).build();
        // Cached, so later calls for this id return this same client and its listener.
        mRetrofitHashMap.put(instanceId, retrofit);
        return retrofit;
    }

    /**
     * Uses the client for the main instance id set in initMtop.
     */
    public <T> T create(final Class<T> service) {
        return getMtopRetrofit().create(service);
    }

    /**
     * Sets up the main instance on first access, for example after initMtop has cleared the id
     * list.
     */
    public Mtop getDiabloMtop() {
        if (!mInstanceIds.contains(mInstanceId)) {
            setupMtopInstance(mInstanceId);
        }
        return Mtop.instance(mInstanceId, mContext);
    }

    /**
     * The same lazy setup, using the fixed id "INNER".
     */
    public Mtop getInnerMtop() {
        if (!mInstanceIds.contains("INNER")) {
            setupMtopInstance("INNER");
        }
        return Mtop.instance("INNER", mContext);
    }

    public Mtop getMtop() {
        return getDiabloMtop();
    }

    public HashMap<String, String> getMtopClientExt() {
        return mtopClientExt;
    }

    /**
     * Shares the cache with getMtopRetrofit(String), keyed by the main instance id.
     */
    public MtopRetrofit getMtopRetrofit() {
        return createMtopRetrofit(mInstanceId);
    }

    /**
     * Starts a HandlerThread and waits for its looper, making up to 3 attempts about 10 ms apart,
     * so at most about 30 ms. Any failure is logged by the outer catch; isHandlerInit then stays
     * false, and a later initMtop tries again.
     */
    private void initStatHandler() {
        try {
            if (!isHandlerInit) {
                handlerThread = new HandlerThread("MTopHelper_StatHandler");
                try {
                    handlerThread.start();
                } catch (Throwable e) {
                    L.e(e);
                }
                int supportTimes = 0;
                Looper statLooper = null;
                // wait briefly for the thread's looper, up to 3 attempts
                while (supportTimes < 3) {
                    try {
                        statLooper = handlerThread.getLooper();
                        if (null != statLooper) {
                            break;
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (Throwable e) {
                            L.e(e);
                        }
                        supportTimes += 1;
                    } catch (Throwable e) {
                        L.e(e);
                        // An exception from getLooper ends the polling at once, and construction
                        // continues with whatever looper was obtained.
                        break;
                    }
                }
                handler = new WaitingHandler(statLooper);
                // Set only after the handler has been built, so a failed construction leaves the
                // flag false.
                isHandlerInit = true;
                L.d("initStatHandler==> init完成");
            }
        } catch (Throwable t) {
            L.e(t);
        }

    }

    /**
     * mtopDomain is read at indexes 0 to 2, so it needs at least three entries. The domains are
     * applied only when all three are non-empty. An empty instanceId falls back to MTOP_INSTANCE,
     * so "" becomes "diablobase_mtop_instance_id".
     */
    public void initMtop(Application context, String instanceId, String appVersion, String utdid, String ttid, int envType, int appKeyOnline, int appKeyDaily, String[] mtopDomain, HashMap<String, String> mtopClientExt, StatHelper statHelper) {
        mInstanceIds.clear();
        this.mContext = context;
        this.mTtid = ttid;
        this.mEnvType = envType;
        this.mtopClientExt = mtopClientExt;
        this.mStatHelper = statHelper;
        this.mAppKeyOnlineIndex = appKeyOnline;
        this.mAppKeyDailyIndex = appKeyDaily;
        this.mAppVersion = appVersion;
        this.mUtdid = utdid;
        this.mInstanceId = TextUtils.isEmpty(instanceId) ? MTOP_INSTANCE : instanceId;
        MtopSetting.setMtopConfigListener(new b());
        // The domain is applied before the instances are set up, and only to the main id, not to
        // "INNER".
        if (!TextUtils.isEmpty(mtopDomain[0]) && !TextUtils.isEmpty(mtopDomain[1]) && !TextUtils.isEmpty(mtopDomain[2]) && !TextUtils.isEmpty(mInstanceId)) {
            MtopSetting.setMtopDomain(mInstanceId, mtopDomain[0], mtopDomain[1], mtopDomain[2]);
        }
        // Both instances are set up eagerly here, "INNER" first; the stat handler is started after
        // them.
        setupMtopInstance("INNER");
        setupMtopInstance(this.mInstanceId);
        initStatHandler();
    }

    /**
     * Maps 2 to TEST and 1 to PREPARE; every other value, such as 0 or 3, gives ONLINE.
     */
    private EnvModeEnum translateEnvNameToEnvMode(int envType) {
        return envType == 2 ? EnvModeEnum.TEST :
                envType == 1 ? EnvModeEnum.PREPARE :
                        EnvModeEnum.ONLINE;
    }

    public void switchEnvMode(int envType) {
        EnvModeEnum envMode = translateEnvNameToEnvMode(envType);
        // Stored first, so any instance set up after this call reads the new type in
        // setupMtopInstance.
        this.mEnvType = envType;
        // Ids with a cached MtopRetrofit and ids already set up are switched; instances set up
        // later take the new mode.
        for (Map.Entry<String, MtopRetrofit> temp : mRetrofitHashMap.entrySet()) {
            Mtop.instance(temp.getKey(), mContext).M(envMode);
        }
        for (String id : mInstanceIds) {
            Mtop.instance(id, mContext).M(envMode);
        }
    }

    /**
     * Builds the service on the cached client for the given id, creating that client and setting
     * up its instance if needed.
     */
    public <T> T create(final String instanceId, final MtopRequestAnnotations requestAnnotation, final Class<T> service) {
        return getMtopRetrofit(instanceId).create(requestAnnotation, service);
    }

    public <T> T create(final MtopRequestAnnotations requestAnnotation, final Class<T> service) {
        return getMtopRetrofit().create(requestAnnotation, service);
    }

    /**
     * Lazily sets up any id, including ones not known to initMtop; the id is then kept in
     * mInstanceIds until the next initMtop.
     */
    public Mtop getMtop(String instanceId) {
        if (!mInstanceIds.contains(instanceId)) {
            setupMtopInstance(instanceId);
        }
        return Mtop.instance(instanceId, mContext);
    }

    public MtopRetrofit getMtopRetrofit(String instanceId) {
        return createMtopRetrofit(instanceId);
    }

    public <T> T create(final String instanceId, final Class<T> service) {
        return getMtopRetrofit(instanceId).create(service);
    }

    /**
     * Configures one id from the stored fields. The ttid overload is used only when ttid is
     * non-empty, and version, key indexes and cache are set per id. The id is recorded only as the
     * last step, so if an earlier step throws, the id is left unrecorded and the next access
     * repeats the setup.
     */
    private void setupMtopInstance(String instanceId) {
        Mtop instance;
        if (TextUtils.isEmpty(mTtid)) {
            instance = Mtop.instance(instanceId, mContext);
        } else {
            instance = Mtop.instance(instanceId, mContext, mTtid);
        }
        MtopSetting.setAppVersion(instanceId, mAppVersion);
        MtopSetting.setAppKeyIndex(instanceId, mAppKeyOnlineIndex, mAppKeyDailyIndex);
        MtopSetting.setCacheImpl(instanceId, new a_2());
        MtopSetting.setMtopConfigListener(new b());
        instance.E(mUtdid);
        // The mode comes from the current mEnvType, so it reflects any earlier switchEnvMode call.
        instance.M(translateEnvNameToEnvMode(mEnvType));
        mInstanceIds.add(instanceId);
    }


    /**
     * Runs Runnables carried in Message.obj on the stat thread. Each task's Throwable is caught
     * and logged, so one failing task does not stop the tasks after it. Messages whose obj is not
     * a Runnable are passed on without running anything.
     */
    public class WaitingHandler extends Handler {

        public WaitingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Object target = msg.obj;
                if (null != target && target instanceof Runnable) {
                    try {
                        ((Runnable)target).run();
                    } catch (Throwable t) {
                        L.e(t);
                    }
                }
            } catch (Throwable t) {
                L.e(t);
            }
            super.handleMessage(msg);
        }

        /**
         * Wraps the runnable in a pooled Message with what set to 1, a value handleMessage never
         * reads. A null runnable is ignored, and any Throwable from sending is swallowed without
         * logging.
         */
        public void postWatingTask(Runnable runnable) {
            try {
                if (null != runnable) {
                    Message mes = Message.obtain();
                    mes.what = 1;
                    mes.obj = runnable;
                    sendMessage(mes);
                }
            } catch (Throwable t) {

            }
        }

    }


}
