/*
 * Collects per-request timing, size and result data, turns it into a summary string and hands
 * itself to an IUploadStats sink. Callers fill the public timestamp and result fields during a
 * request, then call onEndAndCommit, which stamps endTime, derives the interval fields, rebuilds
 * statSum and commits. A commit runs at most once per time commitStat is set true: commitStatData
 * clears the flag afterwards, and commitStatData(boolean) can re-arm or suppress it.
 * RbStatisticData is a separate holder for per-phase timings with its own summary strings.
 */
package com.brivovia.pre.lib.network.ok;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.pre.lib.network.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

public class OKStatistics implements Cloneable {
    private static final String TAG = "statistics";
    private static final String SDK_STATS_MODULE = "gamesdk";

    //用于上传出口统计数据的事件
    private static final String SDK_STATS_MONITOR_POINT = "sdkStats";
    private static final String SDK_EXCEPTIONS_MONITOR_POINT = "sdkExceptions";

    public int cacheSwitch = 0; //是否走缓存，默认不走缓存 [0不走缓存（默认）1走缓存]
    public long totalTime; //整个请求运行的总时长
    public long waitExecuteTime; //从调用到实际执行的等待时间
    public long waitCallbackTime; //网络请求完成以后，等待上层回调的时间
    /**
     * Gate for commitStatData; starts true and is cleared after each commit attempt, so a commit
     * reaches uploadStats at most once until re-armed.
     */
    public boolean commitStat = true;
    private IUploadStats uploadStats;
    public boolean enableStat; //是否开启网络统计
    public int bizRetryTimes = 1; //重试次数
    public long cacheReturnTime; //本地数据返回时间
    public long cacheCostTime; //本地缓存数据返回的消耗时间

    public int retCode; //联网错误码
    public String topRetCode;
    public String statSum = ""; //当前接口的统计数据汇总
    public String apiKey = ""; //接口名字
    public String instanceId;

    //用于监控各个阶段的时间
    public String domain; //域名
    public int netType; //网络类型
    public String ip;
    public int degradation; //是否走DNS降级[0不走(默认)1走]
    public int statusCode; //http状态码
    public long reqSize;//请求包大小，单位Byte
    public long revSize; //接收包大小，单位Byte
    public int security; //请求安全

    public long startTime;//开始时间
    public long startExecuteTime;//开始执行的时间
    public long startConnectTime;//开始服务器连接的时间
    public long endConnectTime;//结束服务器连接的时间
    public long netSendStartTime;//开始网络请求的开始时间
    public long netSendEndTime;//开始网络请求的结束时间
    public long cacheResponseParseStartTime; //开始缓存返回数据解析的时间
    public long cacheResponseParseEndTime; //结束缓存返回数据解析的时间
    public long cacheResponseParseTime; //缓存数据解析的运行时间
    public long startCallbackTime;//调用回调的时间
    public long endTime;//结束时间

    public long connectTime; //服务器连接时间

    /** 首次连接传0，有重试，每次递加一次数字加以区分*/
    public int firstConnect;
    public long netTotalTime;//网络请求总时间

    public boolean isSSL = false; //是否走的443端口

    public long computeWuaTime; //计算Wua的时间
    public long computeSignTime;//计算dc签名的时间
    public long computeMiniWuaTime; //计算miniWua的时间
    public long buildParamsTime; //构建请求参数的时间
    public int intSeqNo;
    /**
     * Fixed at construction as "sdk" followed by intSeqNo, e.g. intSeqNo 42 gives "sdk42".
     */
    public final String seqNo;

    public String getStatSum() {
        return statSum;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Only instanceId, enableStat and the sink come from the caller; uploadStats may be null, in
     * which case commits do nothing.
     */
    public OKStatistics(String instanceId, IUploadStats uploadStats, boolean enable) {
        this.instanceId = instanceId;
        this.enableStat = enable;
        this.uploadStats = uploadStats;

        this.intSeqNo = SDKUtils.createIntSeqNo();
        this.seqNo = "sdk" + intSeqNo;
    }

    /**
     * Sets the gate and commits at once using the current statSum and fields, without recomputing
     * intervals; passing false makes the call a no-op and blocks later commits until re-enabled.
     */
    public void commitStatData(boolean enable) {
        this.commitStat = enable;
        commitStatData();
    }

    /**
     * With startTime 1000, startExecuteTime 1010, netSendStartTime 1020, netSendEndTime 1200,
     * startCallbackTime 1230 and an end at 1300, totalTime is 300, waitExecuteTime 10,
     * netTotalTime 180 and waitCallbackTime 30.
     */
    public void onEndAndCommit() {
        this.endTime = System.currentTimeMillis();
        this.totalTime = endTime - startTime;
        //更新所有时间间隔值
        this.waitExecuteTime = this.startExecuteTime > this.startTime ? this.startExecuteTime - this.startTime : 0;
        this.cacheCostTime = this.cacheReturnTime > 0 ? this.cacheReturnTime - this.startTime : 0;
        this.netTotalTime = this.netSendEndTime - this.netSendStartTime;
        this.waitCallbackTime = this.startCallbackTime > this.netSendEndTime ? this.startCallbackTime - this.netSendEndTime : 0;
        this.connectTime = this.endConnectTime - this.startConnectTime;

        // statSum is a comma-separated key=value string, e.g. starting "k_api=login,k_dm=" for
        // apiKey login; a null field prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("k_api=").append(apiKey);
        sb.append(",k_dm=").append(domain);
        sb.append(",k_hc=").append(statusCode);
        sb.append(",k_rc=").append(retCode);

        sb.append(",k_tt=").append(totalTime);
        sb.append(",k_fc=").append(firstConnect);
        sb.append(",k_ct=").append(connectTime);

        sb.append(",k_ntt=").append(netTotalTime);
        sb.append(",k_wet=").append(waitExecuteTime);
        sb.append(",k_wct=").append(waitCallbackTime);
        sb.append(",k_cs=").append(cacheSwitch);
        sb.append(",k_cct=").append(cacheCostTime);
        sb.append(",k_brt=").append(bizRetryTimes);

        sb.append(",k_nt=").append(netType);
        sb.append(",k_dg=").append(degradation);
        sb.append(",k_rqs=").append(reqSize);
        sb.append(",k_rvs=").append(revSize);
        sb.append(",k_sec=").append(security);
        // The ip entry is added only for retCode -4 or -5 with a non-empty ip.
        if ((retCode == -4 || retCode == -5) && !TextUtils.isEmpty(ip)) {
            sb.append(",k_ip=").append(ip);
        }

        statSum = sb.toString();
        commitStatData();
    }

    @Override
    public String toString() {
        return statSum;
    }

    /**
     * Returns early when the gate is closed or no sink exists; otherwise both the retCode 1 branch
     * and every other code end by passing this object to uploadStats.onCommit.
     */
    private void commitStatData() {
        if (!commitStat) {
            return;
        }
        //没有外层的来监控和上报监控的话，内部不用处理
        if (uploadStats == null) {
            return;
        }

        try {
            if (this.retCode == 1) {//请求成功的时候统计
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("api", this.apiKey);
                //联网返回码:1表示成功，非1表示失败
                dimensions.put("ret", String.valueOf(this.retCode));
                dimensions.put("httpResponseStatus", String.valueOf(this.statusCode));
                dimensions.put("domain", this.domain);
                //缓存开关:0为不使用缓存,1为使用缓存
                dimensions.put("cacheSwitch", String.valueOf(this.cacheSwitch));

                NetworkStats netStates = getNetworkStats();
                if(netStates != null) {
                    //联网协议
                    dimensions.put("connType", netStates.connectionType);
                    //是否为https
                    dimensions.put("isSSL", netStates.isSSL ? "1" : "0");
                    //失败重试次数
                    dimensions.put("retryTimes", String.valueOf(netStates.retryTimes));

                    //建立TCP连接的IP和PORT
                    dimensions.put("ip_port", netStates.ip_port);
                }

                //用于分析时间消耗的相应消耗时间
                Map<String, Double> measures = new HashMap<String, Double>();
                //损耗总时间,近似等于应用层请求耗时
                measures.put("totalTime", (double) this.totalTime);
                //网络请求耗时
                measures.put("networkExeTime", (double) this.netTotalTime);

                //本地缓存数据返回的消耗时间
                measures.put("cacheCostTime", (double) this.cacheCostTime);
                //从调用到实际执行的等待时间
                measures.put("waitExecuteTime", (double) this.waitExecuteTime);
                //网络请求完成以后，等待上层回调的时间
                measures.put("waitCallbackTime", (double) this.waitCallbackTime);

                if(netStates != null) {
                    //首个响应数据的时间
                    measures.put("firstDataTime", (double) netStates.firstDataTime);
                    //服务器返回数据的时间
                    measures.put("recDataTime", (double) netStates.recDataTime);
                    //接收包大小
                    measures.put("revSize", (double) netStates.recvSize);
                    //数据传输平均速度
                    measures.put("dataSpeed", (double) netStates.dataSpeed);
                }

                if (uploadStats != null) {
                    uploadStats.onCommit(this);
                }
            } else {//请求失败的时候统计
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("api", this.apiKey);
                //联网返回码:1表示成功，非1表示失败
                dimensions.put("ret", String.valueOf(this.retCode));
                //Http返回码
                dimensions.put("httpCode", String.valueOf(this.statusCode));
                //域名
                dimensions.put("domain", this.domain);

                if(uploadStats != null){
                    uploadStats.onCommit(this);
                }
            }
        } catch (Throwable e) {
            // Any throwable from the sink is logged, not rethrown, so statistics cannot make
            // request completion fail.
            Log.e(TAG, "[commitStatData] commit gameStats error ---" + e.toString());
        } finally {
            // Cleared even when the commit threw, so a failed commit is not retried automatically.
            this.commitStat = false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Read by commitStatData only when retCode is 1; null is tolerated there.
     */
    public NetworkStats netStats;

    public NetworkStats getNetworkStats() {
        return netStats;
    }
    /**
     * 与RB组件网络请求相关的性能指标
     *
     */
    public class RbStatisticData implements Cloneable {
        public long rbReqTime; //RB侧网络请求消耗总时间
        public long gameReqTime; //业务侧网络请求消耗总时间

        @Deprecated
        public long totalTime; //RB侧脚本执行总时间


        public long parseTime; //RB侧解析耗时
        public long afterReqTime; //RB侧请求后置时间
        public long beforeReqTime; //RB侧脚本发送网络请求前置时间

        public long toMainThTime; //UI线程切换耗时
        public long jsonParseTime; //业务(游戏)侧解析耗时
        public int isCache = 0; //是否从缓存获取数据, 0:非缓存数据, 1:缓存数据

        @Deprecated
        public long jsonTime;//业务(游戏)侧脚本执行总时间

        private RbStatisticData() {
        }

        /**
         * Short summary of five values; the deprecated totalTime and jsonTime appear in neither
         * this nor toString.
         */
        public String getStatSum() {
            StringBuilder sb = new StringBuilder(32);
            sb.append("rbReqTime=").append(rbReqTime);
            sb.append(",gameReqTime=").append(gameReqTime);
            sb.append(",gameJsonParseTime=").append(jsonParseTime);
            sb.append(",toMainThTime=").append(toMainThTime);
            sb.append(",isCache=").append(isCache);
            return sb.toString();
        }

        @Override
        public String toString() {
            // Longer form that appends beforeReqTime, afterReqTime and parseTime after the five
            // summary values.
            StringBuilder sb = new StringBuilder(64);
            sb.append("rbReqTime=").append(rbReqTime);
            sb.append(",gameReqTime=").append(gameReqTime);
            sb.append(",gameJsonParseTime=").append(jsonParseTime);
            sb.append(",toMainThTime=").append(toMainThTime);
            sb.append(",isCache=").append(isCache);
            sb.append(",beforeReqTime=").append(beforeReqTime);
            sb.append(",afterReqTime=").append(afterReqTime);
            sb.append(",parseTime=").append(parseTime);
            return sb.toString();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // 由于其中的成员属于基本数据类型，因此采用浅复制已不影响本类使用
            return super.clone();
        }
    }
}
