/*
 * Holds one externally issued token together with its lifetime and two clock readings taken when
 * it arrived. It persists all four values as one JSON string in a private preferences store chosen
 * by env type, app id and identity. fromToken stamps a fresh token and save writes it. load reads
 * it back, giving null when the entry is absent or malformed, and clearCache wipes the store.
 * isValid rejects an entry restored after a reboot or a wall-clock change, then defers to
 * isExpired. Every preference read and write is serialized on the class lock, so save, load and
 * clear never interleave.
 */
package cn.selberix.ucc.core.connect.token;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.tools.env.EnvConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部 token 缓存对象
 *
 */
public class TokenCache {

    private static final String PREFS_NAME = "ucc_token";
    private static final String KEY_TOKEN = "token";
    /**
     * Raw token text; it goes into the JSON entry and into cachedToken, and toString masks it.
     */
    private final String token;
    /**
     * Treated as a lifetime in milliseconds, measured against the elapsed-realtime reading below
     * rather than against wall-clock time.
     */
    private final long expireTime;
    /**
     * Built once in the constructor, so getToken returns the same instance for the life of this
     * object.
     */
    private final ITokenProvider.Token cachedToken;
    /**
     * 记录 token 返回时，对应的设备流逝时间 (SystemClock.elapsedRealtime())
     */
    private final long elapsedRealtime;
    /**
     * 记录 token 返回时，设备开机时间 (System.currentTimeMillis() - SystemClock.elapsedRealtime())
     */
    private final long phoneOpenLocalTime;


    private TokenCache(String token, long expireTime,
                       long phoneOpenLocalTime, long elapsedRealtime) {
        this.token = token;
        this.expireTime = expireTime;
        this.phoneOpenLocalTime = phoneOpenLocalTime;
        this.elapsedRealtime = elapsedRealtime;
        // Example: token "abc" with expireTime 3600000 yields a provider token that is valid for
        // one hour from the moment elapsedRealtime was recorded.
        this.cachedToken = new ITokenProvider.Token(token, expireTime);
    }

    public static void clearCache(EnvConfig envConfig) {
        synchronized (TokenCache.class) {
            // commit writes synchronously, so a load that follows on any thread already sees the
            // empty store.
            envConfig.getHashedPreferences(PREFS_NAME, envConfig.envType, envConfig.appId, envConfig.identity, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit();
        }
    }

    public static TokenCache fromToken(ITokenProvider.Token token) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Wall time minus time since boot gives the boot instant on the wall clock. It stays
        // constant until a reboot or a manual clock change, which is what isValid checks. The two
        // elapsedRealtime calls differ by a few milliseconds, well inside isValid's 2000 ms
        // tolerance.
        long phoneOpenLocalTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return new TokenCache(token.token, token.expireTime,
                phoneOpenLocalTime, elapsedRealtime);
    }

    public static TokenCache load(EnvConfig envConfig) {
        String cache;
        synchronized (TokenCache.class) {
            cache = envConfig.getHashedPreferences(PREFS_NAME, envConfig.envType, envConfig.appId, envConfig.identity, Context.MODE_PRIVATE)
                    .getString(KEY_TOKEN, null);
        }
        // Covers both a missing key, where getString returns null, and an empty stored value;
        // either one means nothing is cached.
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(cache);
            String token = json.getString("token");
            long expireTime = json.getLong("expireTime");
            long elapsedRealtime = json.getLong("elapsedRealtime");
            long phoneOpenLocalTime = json.getLong("phoneOpenLocalTime");
            return new TokenCache(token, expireTime, phoneOpenLocalTime, elapsedRealtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void save(EnvConfig envConfig, TokenCache tokenCache) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", tokenCache.token);
            json.put("expireTime", tokenCache.expireTime);
            json.put("elapsedRealtime", tokenCache.elapsedRealtime);
            json.put("phoneOpenLocalTime", tokenCache.phoneOpenLocalTime);
            // Only the preference write is locked; building the JSON touches no shared state.
            synchronized (TokenCache.class) {
                envConfig.getHashedPreferences(PREFS_NAME, envConfig.envType, envConfig.appId, envConfig.identity, Context.MODE_PRIVATE)
                        .edit()
                        .putString(KEY_TOKEN, json.toString())
                        .commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ITokenProvider.Token getToken() {
        return cachedToken;
    }

    /**
     * token 是否已经过期
     *
     * @return 是否已经过期
     */
    public boolean isExpired() {
        // Example: stamped at elapsed 10000 with expireTime 3600000, the token becomes expired
        // once elapsed reaches 3610000, because the difference of 3600000 satisfies >=.
        return (SystemClock.elapsedRealtime() - elapsedRealtime) >= expireTime;
    }

    /**
     * token 是否有效
     * <p>
     * token 没有过期
     * 没有发生过系统重启
     *
     * @return 是否有效
     */
    public boolean isValid() {
        // Elapsed realtime restarts near zero on boot. A current value at or below the stored one
        // therefore means the device has restarted, for example stored 500000 and now 30000.
        if (SystemClock.elapsedRealtime() <= elapsedRealtime) {
            return false;
        }
        long curPhoneOpenLocalTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // A boot instant that has moved by 2000 ms or more means the wall clock was changed or the
        // device rebooted. For example, a stored value of 1000000 and a current value of 1003000
        // differ by 3000, so the entry is rejected.
        if (Math.abs(phoneOpenLocalTime - curPhoneOpenLocalTime) >= 2000) {
            return false;
        }

        return !isExpired();
    }

    @Override
    public String toString() {
        // token 本身不输出，避免写入日志
        return "TokenCache{" +
                "token='***'" +
                ", expireTime=" + expireTime +
                ", phoneOpenLocalTime=" + phoneOpenLocalTime +
                ", elapsedRealtime=" + elapsedRealtime +
                '}';
    }
}
