/*
 * Holds per-alias logging settings and the sampling rules that decide whether a log item may be
 * uploaded. Static getters look up a config by alias in a shared concurrent map. When no config
 * was registered through updateBizLogConfig, they use a freshly built default, and they return
 * fixed values when the config is disabled. forbid checks an item's ac_action against the
 * LogConfig rules of its alias. Each rule keeps a daily sampling decision in memory and, for
 * device rules, in preferences through BizLogContext.
 */
package com.r2.diablo.atlog;

import android.text.format.Time;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ac_log自定义配置文件
 *
 */

public class BizLogConfig {

    /**
     * Registered configs keyed by alias. ConcurrentHashMap rejects null keys, so a null alias
     * passed to getInstance throws. After resetBizLogConfig, every lookup falls back to defaults.
     */
    private static final Map<String, BizLogConfig> ALIAS_LOG_CONFIG_MAP = new ConcurrentHashMap<>();

    /**
     * 默认配置规则
     */
    private boolean enable = true; //默认true

    /**
     * 最多缓存条数 默认10000
     */
    private int maxLocalLogCount = 10000;

    /**
     * 将内存中的数据持久化到数据库的频率
     */
    private int logFlushInterval = 10000;//10s

    /** 高优先级发送周期 */
    private int highPrioritySendInterval = 30000;

    /** 低优先级发送周期 */
    private int lowPrioritySendInterval = 30000;

    private int uploadOnceLimitCount = 100;

    private String logAlias;
    /**
     * Rules that forbid checks in order. Tech aliases start with the two shared static rules;
     * every other alias starts with none, so none of its items are filtered.
     */
    private final List<LogConfig> logConfigs = new ArrayList<>();

    public BizLogConfig(String alias) {
        buildDefault(alias);
    }

    public BizLogConfig() {
        this("biz_stat");
    }

    /**
     * tech_stat and tech get 45 s send intervals plus the sampling rules. Any other alias, null
     * included, gets the stat defaults with no rules.
     */
    private void buildDefault(String logAlias) {
        this.logAlias = logAlias;
        if ("tech_stat".equals(logAlias) || "tech".equals(logAlias)) {
            buildTechDefault();
        } else {
            buildStatDefault();
        }
    }

    private void buildStatDefault() {
        enable = true;
        maxLocalLogCount = 10000;
        logFlushInterval = 10000;//10s
        highPrioritySendInterval = 30000;
        lowPrioritySendInterval = 30000;//30s
    }

    private void buildTechDefault() {
        enable = true;
        maxLocalLogCount = 10000;
        logFlushInterval = 10000;//10s

        highPrioritySendInterval = 45000;
        lowPrioritySendInterval = 45000;//45s
        // These are shared static instances, so their cached daily decision is common to every
        // tech config, including the ones getInstance builds on each miss.
        logConfigs.addAll(Arrays.asList(LogConfig.DEVICE_RULE_ALIVE, LogConfig.DEVICE_RULE));
    }

    /**
     * One sampling rule that applies only to the actions it lists. Depending on strictType, it
     * draws its yes/no once a day per device, once a day per process, or on every call.
     */
    public static class LogConfig {
        /**
         * 设备维度 顺序按照先随机、判断
         */
        public static final int STRICT_TYPE_DEVICE = 1;

        /**
         * 进程维度，每天判断一次
         */
        public static final int STRICT_TYPE_PROCESS = 2;

        //设备维度抽样保活类日志
        public static final LogConfig DEVICE_RULE_ALIVE = new LogConfig("device_rule_alive", LogConfig.STRICT_TYPE_DEVICE, "alive").percent(10);
        //设备维度抽样关联类日志
        public static final LogConfig DEVICE_RULE = new LogConfig("device_rule", LogConfig.STRICT_TYPE_DEVICE);

        /**
         * 是否启用配置
         */
        public boolean enable = true;

        /**
         * 抽样百分比
         */
        public int percent = 10;

        /**
         * {@link #STRICT_TYPE_DEVICE}
         * {@link #STRICT_TYPE_PROCESS}
         */
        public int strictType = 0;

        /**
         * 禁用进程上报
         */
        public Set<String> disableProcess = new HashSet<>();

        public List<String> actions = new ArrayList<>();

        public String ruleName;

        public LogConfig() {
        }

        /**
         * The varargs may be empty, as for DEVICE_RULE, which then lists no actions and lets every
         * action through until some are added.
         */
        public LogConfig(String ruleName, int strictType, String... action) {
            this.ruleName = ruleName;
            this.strictType = strictType;
            actions.addAll(Arrays.asList(action));
        }

        /**
         * A disabled rule cares about no action, so canUpload lets everything pass rather than
         * blocking it.
         */
        private boolean isCare(@NonNull final String action) {
            if (!enable) return false;
            return actions.contains(action);
        }

        public LogConfig actions(final String... action) {
            actions.addAll(Arrays.asList(action));
            return this;
        }

        public LogConfig percent(int percent) {
            this.percent = percent;
            return this;
        }

        public LogConfig strictType(int strictType) {
            this.strictType = strictType;
            return this;
        }

        public LogConfig disableProcess(String processName) {
            disableProcess.add(processName);
            return this;
        }

        /**
         * Cached decision: isAllowToady is 0 while undecided, 1 when today's draw allowed uploads
         * and -1 when it refused. lastStatTime records when that draw happened.
         */
        private long lastStatTime;
        private long isAllowToady;

        public boolean canUpload(final String action, final String alias) {
            // String.valueOf turns a null action into the text null. Actions the rule does not
            // list are always allowed; disabled processes are refused before any sampling.
            if (!isCare(String.valueOf(action))) return true;
            BizLogPattern pattern = BizLogContext.get().getLogPattern();
            String processName = pattern.getCurrentProcessName();
            if (disableProcess.contains(processName)) return false;
            if (strictType == STRICT_TYPE_DEVICE) {
                // A zero in either cached value means nothing has been loaded yet in this object,
                // so the stored pair is read from keys such as last_stat_time_device_rule_alive.
                if (isAllowToady == 0 || lastStatTime == 0) {
                    lastStatTime = BizLogContext.get().getPrefLong(String.format("%s_%s", "last_stat_time", ruleName), 0);
                    isAllowToady = BizLogContext.get().getPrefLong(String.format("%s_%s", "is_allow_today", ruleName), 0);
                }
                // Draw again when undecided or when the last draw was on an earlier day.
                // nextInt(100) yields 0 to 99, so with percent 10 only draws 0 to 9 allow: about
                // one device in ten per day. The result is saved so it survives restarts.
                if (isAllowToady == 0 || !isToday(lastStatTime)) {
                    Random random = new Random();
                    if (random.nextInt(100) < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                    BizLogContext.get().putPrefLong(String.format("%s_%s", "last_stat_time", ruleName), lastStatTime);
                    BizLogContext.get().putPrefLong(String.format("%s_%s", "is_allow_today", ruleName), isAllowToady);
                }
                return isAllowToady == 1;
            } else if (strictType == STRICT_TYPE_PROCESS) {
                // Same daily draw, kept only in memory, so each new process draws afresh.
                if (isAllowToady == 0 || !isToday(lastStatTime)) {
                    Random random = new Random();
                    if (random.nextInt(100) < percent) {
                        isAllowToady = 1;
                    } else {
                        isAllowToady = -1;
                    }
                    lastStatTime = System.currentTimeMillis();
                }
                return isAllowToady == 1;
            } else {
                // Any other strictType samples on every call: percent 0 or less never passes, and
                // 100 or more always passes.
                return percent > 0 && new Random().nextInt(100) < percent;
            }
        }

        /**
         * 判断时间date是否是今天
         *
         * @return true 今天<br>false 不是
         */
        public boolean isToday(long date) {
            return isSameDay(date, System.currentTimeMillis());
        }

        /**
         * Both timestamps go through android.text.format.Time in the default time zone, so the day
         * boundary is local midnight.
         */
        public boolean isSameDay(long timestamp1, long timestamp2) {
            Time t1 = new Time();
            t1.set(timestamp1);
            int y1 = t1.year;
            int m1 = t1.month;
            int d1 = t1.monthDay;
            t1.set(timestamp2);
            int y2 = t1.year;
            int m2 = t1.month;
            int d2 = t1.monthDay;
            return (y1 == y2) && (m1 == m2) && (d1 == d2);
        }
    }

    /**
     * 是否禁止上传日志
     *
     * @param logItem 即将上传的日志
     */
    public static boolean forbid(BizLogItem logItem) {
        if (logItem == null) return true;
        BizLogConfig config = getInstance(logItem.getLogAlias());
        // A null item counts as forbidden, while a disabled config skips all rules and forbids
        // nothing.
        if (!config.enable) return false;

        String action = logItem.getValue("ac_action");
        // The first refusing rule decides, so later rules are not asked and make no draw on this
        // call.
        for (LogConfig logConfig : config.logConfigs) {
            if (!logConfig.canUpload(action, config.logAlias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the config is disabled, these getters return fixed values equal to the stat defaults
     * instead of the fields.
     */
    public static int getHighPrioritySendInterval(final String logAlias) {
        BizLogConfig config = getInstance(logAlias);
        if (config.enable) {
            return config.highPrioritySendInterval;
        } else {
            return 30_000;
        }
    }

    @Nullable
    public static BizLogConfig getInstance(final String logAlias) {
        BizLogConfig config = ALIAS_LOG_CONFIG_MAP.get(logAlias);
        // A miss builds a new default on each call without storing it.
        if (config == null) {
            config = new BizLogConfig(logAlias);
        }
        return config;
    }

    public static int getLogFlushInterval(final String logAlias) {
        BizLogConfig config = getInstance(logAlias);
        if (config.enable) {
            return config.logFlushInterval;
        } else {
            return 10_000;
        }
    }

    public static int getLowPrioritySendInterval(final String logAlias) {
        BizLogConfig config = getInstance(logAlias);
        if (config.enable) {
            return config.lowPrioritySendInterval;
        } else {
            return 30_000;
        }
    }

    public static int getMaxLocalLogCount(final String logAlias) {
        BizLogConfig config = getInstance(logAlias);
        if (config.enable) {
            return config.maxLocalLogCount;
        } else {
            return 10000;
        }
    }

    public static int getMaxUploadOnceLimitCount(final String logAlias) {
        BizLogConfig config = getInstance(logAlias);
        if (config.enable) {
            return config.uploadOnceLimitCount;
        } else {
            return 100;
        }
    }

    /**
     * @param config 日志配置
     */
    public static void updateBizLogConfig(final String logAlias, BizLogConfig config) {
        ALIAS_LOG_CONFIG_MAP.put(logAlias, config);
    }

    /**
     * Starts from the biz_stat default and overrides only the keys present. For example,
     * {"enable":false} yields a disabled config that keeps 10000 and 30000. The result's own alias
     * stays biz_stat whatever key it is registered under, and uploadOnceLimitCount is not read.
     */
    public static BizLogConfig parseJson(JSONObject jsonObj) {
        BizLogConfig config = new BizLogConfig();

        // 总开关
        config.enable = jsonObj.containsKey("enable") ? jsonObj.getBooleanValue("enable") : config.enable;
        config.maxLocalLogCount = jsonObj.containsKey("maxLocalLogCount") ? jsonObj.getIntValue("maxLocalLogCount") : config.maxLocalLogCount;
        config.logFlushInterval = jsonObj.containsKey("logFlushInterval") ? jsonObj.getIntValue("logFlushInterval") : config.logFlushInterval;
        config.highPrioritySendInterval = jsonObj.containsKey("highPrioritySendInterval") ? jsonObj.getIntValue("highPrioritySendInterval") : config.highPrioritySendInterval;
        config.lowPrioritySendInterval = jsonObj.containsKey("lowPrioritySendInterval") ? jsonObj.getIntValue("lowPrioritySendInterval") : config.lowPrioritySendInterval;

        // json array 配置
        JSONArray jsonArray = jsonObj.getJSONArray("logConfigs");
        if (jsonArray != null) {
            // fastjson fills each LogConfig through its no-arg constructor and public fields, so
            // the private daily state starts at 0. An empty array clears the rules.
            List<LogConfig> list = JSON.parseArray(jsonArray.toJSONString(), LogConfig.class);
            if (list != null) {
                config.logConfigs.clear();
                config.logConfigs.addAll(list);
            }
        }
        return config;
    }

    public static void resetBizLogConfig(){
        ALIAS_LOG_CONFIG_MAP.clear();
    }

    /**
     * Copies settings from value into this object. The rule list refers to the same LogConfig
     * objects, so their daily state is shared. logAlias and uploadOnceLimitCount are left
     * unchanged.
     */
    public BizLogConfig clone(BizLogConfig value) {
        enable = value.enable;
        maxLocalLogCount = value.maxLocalLogCount;
        logFlushInterval = value.logFlushInterval;
        highPrioritySendInterval = value.highPrioritySendInterval;
        lowPrioritySendInterval = value.lowPrioritySendInterval;
        logConfigs.clear();
        logConfigs.addAll(value.logConfigs);
        return this;
    }
}
