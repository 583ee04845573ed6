/*
 * Sets up one LogStat per log alias and routes log items to them. Building the shared instance
 * starts StatService and registers the activity tracker, so moves to the background reach each
 * LogStat. It also registers the stat and tech LogStat instances with StatService. Builders then
 * create items through createItem, run commits on the single executor and send real-time uploads
 * through upload2.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import com.r2.diablo.arch.component.aclog.StatService;

import cn.selberix.ucc.tools.env.EnvConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BizLogHub {

    public static final String LOG_TAG = "BizLog";

    private static BizLogHub sInstance;
    private final Map<String, LogStat> logStats;
    private final Executor executor;

    public BizLogHub(EnvConfig appEnv) {
        this.logStats = new HashMap<>(2);
        // One worker thread, so tasks passed to execute run one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        StatService.startStat(appEnv.application);
        // The app's going to the background flushes and uploads the logs (LogStat).
        appEnv.application.registerActivityLifecycleCallbacks(ActivityStatusManager2.getInstance());
        List<String> logAliases = Arrays.asList(LogAlias.STAT, LogAlias.TECH);
        for (String alias : logAliases) {
            LogStat logStat = new LogStat(appEnv, alias);
            StatService.registerStat(logStat);
            this.logStats.put(alias, logStat);
        }
    }

    /**
     * Only the first call's config is used; later calls return the same hub whatever they pass.
     */
    public static BizLogHub getInstance(EnvConfig envConfig) {
        if (null == sInstance) {
            synchronized (BizLogHub.class) {
                if (null == sInstance) {
                    sInstance = new BizLogHub(envConfig);
                }
            }
        }
        return sInstance;
    }

    private LogStat getLogStat(final String logAlias) {
        LogStat instance = this.logStats.get(logAlias);
        // Any alias without its own LogStat, null included, falls back to the stat one; for
        // example, "foo" is handled by stat.
        return instance == null ? this.logStats.get(LogAlias.STAT) : instance;
    }

    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public BizLogItem createItem(String action, String logAlias) {
        return getLogStat(logAlias).create(action, logAlias);
    }

    public void upload2(BizLogItem bizLogItem) {
        String logAlias = bizLogItem.getLogAlias();
        getLogStat(logAlias).upload(bizLogItem);
    }

}
