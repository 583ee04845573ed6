/*
 * Stores log records in an encrypted database named after an alias and counts storage failures per
 * alias. The constructor derives the database and table names from the alias, restores the failure
 * counters saved under "<alias>_biz_log_error", then schedules a single report of those counters
 * five seconds later. Each stat callback from the base DAO bumps the matching counter and saves
 * the counters again at once, so a later construction for the same alias picks them up. Both add
 * overloads are synchronized and catch anything the base class throws, so a storage error is only
 * logged.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.app.Application;
import android.content.Context;

import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;

import com.r2.diablo.arch.component.aclog.AES;
import com.r2.diablo.arch.component.aclog.DefaultAcLogDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BizLogPersist extends DefaultAcLogDao {

    /**
     * With alias "stat" this gives "im_stat_log_dao.db".
     */
    public final static String DB_FORMAT = "im_%s_log_dao.db";

    private static final String TAG = "BizLogPersist";

    private Application app;
    private ErrorStats mAcLogError;
    private String mAlias;
    private EnvConfig env;
    /**
     * Used only for the delayed error report scheduled by uploadError.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);

    /**
     * Five failure counters, one per event type 1 to 5, for one alias; stored and reported under
     * keys "k1" (alias) to "k6".
     */
    public static class ErrorStats {
        public static final String ERROR_KEY_FORMAT = "%s_biz_log_error";

        public String alias;
        public int type1Count = 0;
        public int type2Count = 0;
        public int type3Count = 0;
        public int type4Count = 0;
        public int type5Count = 0;

        public ErrorStats(String alias) {
            this.alias = alias;
        }

        public ErrorStats() {
        }

        /**
         * Never throws a JSONException: fields read before a parse error keep their values and the
         * rest stay at null or 0, so a bad string yields zero counters.
         */
        public static ErrorStats fromJson(String json) {
            ErrorStats t = new ErrorStats();
            try {
                JSONObject jo = new JSONObject(json);
                t.alias = jo.getString("k1");
                t.type1Count = jo.getInt("k2");
                t.type2Count = jo.getInt("k3");
                t.type3Count = jo.getInt("k4");
                t.type4Count = jo.getInt("k5");
                t.type5Count = jo.getInt("k6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return t;
        }

        public static String toJson(ErrorStats t) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("k1", t.alias);
                jo.put("k2", t.type1Count);
                jo.put("k3", t.type2Count);
                jo.put("k4", t.type3Count);
                jo.put("k5", t.type4Count);
                jo.put("k6", t.type5Count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo.toString();
        }

        public boolean isEmpty() {
            // True when the five counters add up to zero or less.
            int count = type1Count + type2Count + type3Count + type4Count + type5Count;
            return count <= 0;
        }

        public void recordFailure(Application context, int eventType) {
            // An eventType outside 1 to 5 changes no counter, but the unchanged state is still
            // saved below.
            switch (eventType) {
                case 1:
                    type1Count++;
                    break;
                case 2:
                    type2Count++;
                    break;
                case 3:
                    type3Count++;
                    break;
                case 4:
                    type4Count++;
                    break;
                case 5:
                    type5Count++;
                    break;
            }
            try {
                // With alias "stat" the key is "stat_biz_log_error"; the same name is used as the
                // event name in reportErrors.
                String key = String.format(ERROR_KEY_FORMAT, alias);
                PrefHelper.putString(context, key, ErrorStats.toJson(this));
            } catch (Throwable tr) {
                LogDelegate.warn(TAG, tr.getMessage(), tr);
            }
        }

        public void reportErrors(EnvConfig environment) {
            // Nothing is sent while all counters are zero.
            if (isEmpty()) {
                return;
            }
            // Uses the same k1 to k6 keys as toJson; the counters are not reset here.
            Map<String, Object> data = new HashMap<>();
            data.put("k1", alias);
            data.put("k2", type1Count);
            data.put("k3", type2Count);
            data.put("k4", type3Count);
            data.put("k5", type4Count);
            data.put("k6", type5Count);

            IMBizLogBuilder.createTech(environment, String.format(ERROR_KEY_FORMAT, alias))
                    .putAll(data)
                    .commitAsync();
        }
    }

    public BizLogPersist(EnvConfig envConfig, String alias) {
        // The names come from static helpers because the superclass call must run before any
        // instance field is set.
        super(envConfig.application,
                buildDatabaseName(envConfig.application, alias),
                buildTableName(alias));
        env = envConfig;
        app = envConfig.application;
        mAlias = alias;
        String key = String.format(ErrorStats.ERROR_KEY_FORMAT, mAlias);
        // A null result means no counters have been stored for this alias yet.
        String errors = PrefHelper.getString(app, key, null);
        ErrorStats ec = null;
        if (errors != null) {
            try {
                ec = ErrorStats.fromJson(errors);
                // The stored alias is replaced by the current one, whatever "k1" held.
                ec.alias = mAlias;
            } catch (Throwable ignore) {
            }
        }

        // Fresh zero counters are used when nothing was stored or parsing threw.
        if (ec == null) {
            ec = new ErrorStats(mAlias);
        }
        mAcLogError = ec;
        // The report runs on the executor five seconds after construction, not on the calling
        // thread.
        uploadError();
    }

    private static String buildDatabaseName(Context context, String alias) {
        String databaseName = String.format(DB_FORMAT, alias);
        // A non-default path helper prefixes the name, giving its prefix followed by
        // "im_stat_log_dao.db" for alias "stat".
        if (!DbPathHelper.getInstance(context).isDefault()) {
            databaseName = DbPathHelper.getInstance(context).getPrefix() + databaseName;
        }
        return databaseName;
    }

    // 上报失败log日志监控数据
    private void uploadError() {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                mAcLogError.reportErrors(env);
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void add(long userId, int eventType, String jsonString) {
        try {
            super.add(userId, eventType, jsonString);
        } catch (Throwable tr) {
            LogDelegate.errorWithThrowable("BizLog", tr.getMessage(), tr);
        }
    }

    @Override
    public byte[] decrypt(byte[] bytesToBeDecrypted) {
        // Must use the same key as encrypt, or rows already stored cannot be read back.
        return AES.decrypt(bytesToBeDecrypted, "REPLACE_WITH_KEY");
    }

    @Override
    public byte[] encrypt(byte[] bytesToBeEncrypted) {
        return AES.encrypt(bytesToBeEncrypted, "REPLACE_WITH_KEY");
    }

    @Override
    public void stat(int type) {
        // The base class handles the failure first; then the counter is bumped and saved to
        // preferences.
        super.stat(type);
        mAcLogError.recordFailure(app, type);
        LogDelegate.debug(TAG, "BizLogPersist %s fail event:%s", mAlias, type);
    }

    @Override
    public synchronized void add(long userId, int eventType, Collection<String> jsonStrings) {
        try {
            super.add(userId, eventType, jsonStrings);
        } catch (Throwable tr) {
            LogDelegate.errorWithThrowable("BizLog", tr.getMessage(), tr);
        }
    }

    private static String buildTableName(String alias) {
        // The table is named by the alias unchanged, so each alias has its own table in its own
        // database.
        return alias;
    }
}
