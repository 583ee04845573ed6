/*
 * Fixed log settings returned for every alias, with the alias argument ignored: a flush interval
 * of 10000, both send intervals at 30000 and a persisted-log limit of 10000.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

/**
 * desc     : 日志模块配置
 */
public class LogConfig {

    public static int getLogFlushInterval(String logAlias) {
        return 10000;
    }

    public static int getHighPrioritySendInterval(String logAlias) {
        return 30000;
    }

    public static int getLowPrioritySendInterval(String logAlias) {
        return 30000;
    }

    public static int getPersistLogLimit(String logAlias) {
        return 10000;
    }

}
