/*
 * Holds one service's environment settings and gives access to application-scoped
 * SharedPreferences and string resources. The constructor copies every argument into final fields
 * and starts a new HandlerThread at once, so each EnvConfig owns a running background thread; the
 * Handler passed in is stored as given and is not tied to that thread here. Preference file names
 * are built from the EnvType name, so the same name gives separate files per environment.
 * getHashedPreferences keeps a one-entry cache of the last hashed key in two mutable fields.
 */
package cn.selberix.ucc.tools.env;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.selberix.ucc.core.export.constants.EnvType;
import cn.selberix.ucc.util.HashUtil;

public class EnvConfig {

    public final Application application;
    public final EnvType envType;

    public final String utdId;
    public final String appId;
    public final int serviceId;
    public final String identity;

    public final boolean isDebug;

    public final long sendTimeout;

    public final long waitRspTimeout;

    /**
     * Named from serviceId, e.g. serviceId 7 gives "THREAD-ucc-7", and already started when the
     * constructor returns.
     */
    public final HandlerThread handlerThread;

    public final Handler handler;

    /**
     * Last hash result, reused while the key in hashedKey stays the same.
     */
    private String hashedSuffix;

    /**
     * The unhashed key that produced hashedSuffix, compared on each getHashedPreferences call.
     */
    private String hashedKey;

    public EnvConfig(Application application,
                     EnvType envType,
                     String utdId,
                     String appId,
                     int serviceId,
                     String identity,
                     long sendTimeout,
                     long waitRspTimeout,
                     boolean isDebug,
                     Handler handler) {
        this.application = application;
        this.envType = envType;
        this.utdId = utdId;
        this.appId = appId;
        this.serviceId = serviceId;
        this.identity = identity;
        this.isDebug = isDebug;
        this.sendTimeout = sendTimeout;
        this.waitRspTimeout = waitRspTimeout;
        this.handler= handler;
        this.handlerThread = new HandlerThread("THREAD-ucc-" + serviceId);
        this.handlerThread.start();
    }

    /**
     * The file name is envType.name() directly followed by name, so an envType whose name() is "X"
     * and name "cfg" opens file "Xcfg".
     */
    public SharedPreferences getSharedPreferences(EnvType envType, String name, int mode) {
        return application.getSharedPreferences(envType.name() + name, mode);
    }

    /**
     * The key joins envType name, appId and uid with no separator; the hash is recomputed only
     * when the suffix is empty or the key differs from the previous call, so alternating between
     * two users rehashes on every call. The file opened is prefix + "_" + hash.
     */
    public SharedPreferences getHashedPreferences(String prefix, EnvType envType, String appId, String uid, int mode) {
        String key = envType.name() + appId + uid;
        if (TextUtils.isEmpty(hashedSuffix) || !key.equals(hashedKey)) {
            hashedSuffix = HashUtil.hash(key);
            hashedKey = key;
        }
        return application.getSharedPreferences(prefix + "_" + hashedSuffix, mode);
    }

    public String getString(int resId) {
        return application.getString(resId);
    }

    @Override
    public String toString() {
        return "Env{" +
                "utdId='" + utdId + '\'' +
                ", appId='" + appId + '\'' +
                ", serviceId=" + serviceId +
                ", identity='" + identity + '\'' +
                ", isDebug=" + isDebug +
                ", sendTimeout=" + sendTimeout +
                ", waitRspTimeout=" + waitRspTimeout +
                ", envType=" + envType +
                '}';
    }
}
