/*
 * Fronts the WirelessGuard and SecurityGuardManager security libraries as a component fetched
 * through DiablobaseApp. initialize sets up WirelessGuard, optionally sets a static key, marks the
 * instance initialized and optionally starts a UMID token fetch. The encrypt, decrypt and
 * GetExtraData methods return null until that flag is set. The UMID token is cached in mUmid once
 * a fetch succeeds, and every UMID method returns the cached value first when it is non-empty.
 * Init success or failure is reported to DiablobaseMonitor under the name SecurityInit.
 */
package com.r2.diablo.base.security;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;
import com.alibaba.wireless.security.open.umid.IUMIDInitListenerEx;
import com.r2.diablo.arch.component.wirelessguard.WirelessGuard;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.ta.audid.utils.UtUtils;
import com.ta.audid.utils.UtdidLogger;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DiablobaseSecurity {

    private static final String TAG = DiablobaseSecurity.class.getSimpleName();

    /**
     * Set only after WirelessGuard.init returns without throwing, and never reset to false.
     */
    private Boolean mInitialized = false;

    /**
     * Cached UMID token, written by the async listeners on a 200 result and by getUmidTokenSync. A
     * null or empty value means no token has been cached yet.
     */
    private String mUmid;

    @NonNull
    public static DiablobaseSecurity getInstance() {
        // A missing registration throws a NullPointerException with the message below.
        DiablobaseSecurity instance = DiablobaseApp.getInstance().get(DiablobaseSecurity.class);
        Objects.requireNonNull(
                instance,
                "DiablobaseSecurity component is not present.");
        return instance;
    }

    /**
     * When a token is already cached, the listener is called at once with that token and code 200.
     * Otherwise a UMID init is started.
     */
    private void initUmidToken(final SecurityUMIDInitListenerExt securityUMIDInitListenerExt) {
        if (!TextUtils.isEmpty(mUmid)) {
            if (securityUMIDInitListenerExt != null) {
                securityUMIDInitListenerExt.onUMIDInitFinishedEx(mUmid, 200);
            }
            return;
        }
        try {

            IUMIDComponent compUmid = SecurityGuardManager.getInstance(DiablobaseApp.getInstance().getApplication()).getUMIDComp();

            // Maps the configured MTop environment: 2 and 1 pass through and any other value
            // becomes 0, so an environment of 3 is passed as 0.
            int mtopEnv = 0;
            if (DiablobaseApp.getInstance().getOptions().getMTopEnv() == 2) {
                mtopEnv = 2;
            } else if (DiablobaseApp.getInstance().getOptions().getMTopEnv() == 1) {
                mtopEnv = 1;
            } else {
                mtopEnv = 0;
            }
            // The listener caches the token only when errorCode is 200, but it forwards every
            // result, success or failure, to the caller's listener.
            compUmid.initUMID(mtopEnv, new IUMIDInitListenerEx() {
                @Override
                public void onUMIDInitFinishedEx(String token, int errorCode) {
                    if (errorCode == 200) { // 安全组件初始化成功
                        L.e(TAG, "umid获取成功");
                        mUmid = token;
                    } else { // 安全组件初始化失败
                        L.e(TAG, "umid获取失败 resultCode= " + errorCode);
                    }
                    if (securityUMIDInitListenerExt != null) {
                        securityUMIDInitListenerExt.onUMIDInitFinishedEx(token, errorCode);
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions raised while getting the component or starting init are only logged. The
            // caller's listener is not called in that case.
            L.e(e);
        }
    }

    /**
     * first back data from SDK then back null.
     *
     * @param key the  key for backdata
     */
    public String GetExtraData(String key) {
        String result = null;
        if (!TextUtils.isEmpty(key) && mInitialized) {
            if (mInitialized) {
                result = WirelessGuard.getExtraData(key);
            }
        }
        return result;
    }

    public String getAppKey() {
        // Uses the configured MTop environment number directly as the app key index.
        int env = DiablobaseApp.getInstance().getOptions().getMTopEnv();
        return getAppKeyByEnv(env);
    }

    /**
     * get appKey in this env.
     *
     * @param env appKeyIndex see IStaticDataStoreComponent APPKEY_INDEX_DEFAULT
     *            &  APPKEY_INDEX_IM
     * @return appkey get the appkey in env
     */
    public String getAppKeyByEnv(int env) {
        // Every failure path yields an empty string, never null: a null manager, a null or empty
        // stored key, or any Exception.
        String result = "";
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(DiablobaseApp.getInstance().getApplication());
            if (securityGuardManager != null) {
                IStaticDataStoreComponent storeComp = securityGuardManager.getStaticDataStoreComp();
                result = storeComp.getAppKeyByIndex(env,"");
                if (!TextUtils.isEmpty(result)) {
                    return result;
                } else {
                    return  "";
                }
            } else {
                return  "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * get Instance of dynamic encrypt Component
     *
     * @return IDynamicDataEncryptComponent
     */
    public IDynamicDataEncryptComponent getDynamicDataEncryptComponent() {
        // This method and the three component getters below delegate straight to WirelessGuard,
        // with no initialized check.
        return WirelessGuard.getDynamicDataEncryptComponent();
    }

    /**
     * get Instance of dynamic data store component
     *
     * @return IDynamicDataStoreComponent
     */
    public IDynamicDataStoreComponent getDynamicDataStoreComponent() {
        return WirelessGuard.getDynamicDataStoreComponent();
    }

    /**
     * get Instance of static Data Encrypt Component
     *
     * @return IStaticDataEncryptComponent
     */
    public IStaticDataEncryptComponent getStaticDataEncryptComponent() {
        return WirelessGuard.getStaticDataEncryptComponent();
    }

    /**
     * get Instance of static Data Store Component
     *
     * @return IStaticDataStoreComponent
     */
    public IStaticDataStoreComponent getStaticDataStoreComponent() {
        return WirelessGuard.getStaticDataStoreComponent();
    }

    /**
     * 初始化完UMID后，获取缓存的UMID，没有缓存时返回空字符串。
     */
    @Deprecated
    public String getUmidToken() {
        // Only reads the cache and never starts a fetch, so it returns an empty string until some
        // fetch has stored a token.
        if (!TextUtils.isEmpty(mUmid)) {
            return mUmid;
        } else {
            String tmp = "";
            L.e(TAG, "没有缓存" + mUmid);
            return tmp;
        }
    }

    /**
     * 同步获取UMID。
     */
    @Deprecated
    public synchronized String getUmidTokenSync() {
        // Returns the cached token when there is one. Otherwise it initializes UMID synchronously
        // with index 0, whatever the MTop environment setting is.
        if (!TextUtils.isEmpty(mUmid)) {
            return mUmid;
        }
        String ret = null;
        try {
            long startTime = System.currentTimeMillis();
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(DiablobaseApp.getInstance().getApplication());

            IUMIDComponent compUmid = securityGuardManager.getUMIDComp();
            int code = 0;
            // A non-200 init result is sent as a umid monitor event with the code as a string, and
            // execution still goes on to read the token.
            if ((code = compUmid.initUMIDSync(0)) != 200) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("errorCode", code + "");
                UtUtils.sendUtdidMonitorEvent("umid", args);
            }
            UtdidLogger.d("", System.currentTimeMillis() - startTime);
            // The token read here is returned to the caller even when the check below does not
            // cache it.
            ret = compUmid.getSecurityToken(0); // sync api
            // Only a non-empty token whose length differs from 24 is cached. A 24-character token
            // is returned but fetched again on the next call.
            if (!TextUtils.isEmpty(ret) && ret.length() != 24) {
                mUmid = ret; // 保存此mUmid变量
            }
            return ret;
        } catch (Throwable e) {
            // Throwable is caught rather than only Exception, so errors thrown by the security
            // library also become an empty-string result.
            UtdidLogger.d("", e);
            return "";
        }
    }

    /**
     * Runs in a fixed order: WirelessGuard.init, then the optional static key, then the
     * initialized flag, then the optional UMID fetch. If init throws, the flag stays false and the
     * failure is reported as SecurityInit with code -1.
     */
    public void initialize(DiablobaseSecuritySettings settings) {

        long startTime = System.currentTimeMillis();
        try {
            // init Safety bodyguard component
            WirelessGuard.init(DiablobaseApp.getInstance().getApplicationContext());

            // A failure to set the static key is caught and logged here, so initialization
            // continues and the flag is still set.
            if (!TextUtils.isEmpty(settings.getStaticKey())) {
                try {
                    WirelessGuard.setStaticKey(settings.getStaticKey());
                } catch (Exception e) {
                    UtdidLogger.e("security", e.getMessage());
                }
            }
            mInitialized = true;

            // umid is a Boolean that is unboxed here. A null value throws after the flag has
            // already been set, and the exception is reported as a failed SecurityInit.
            if (settings.umid) {
                initUmidToken(settings.umidInitListenerExt);
            }

            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("SecurityInit", true, startTime, System.currentTimeMillis());
            }
        } catch (Exception exception) {
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("SecurityInit", false, startTime, System.currentTimeMillis());
            }
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError("SecurityInit", "-1",
                        exception.getLocalizedMessage());
            }
        }
    }

    /**
     * handler IEncrypt Data with Static Salt
     */
    public String staticSafeDecrypt(String cipherText) {
        String text = null;
        // A null or empty cipher text, or a call before initialize, returns null without calling
        // WirelessGuard.
        if (!TextUtils.isEmpty(cipherText) && mInitialized) {
            if (mInitialized) {
                text = WirelessGuard.staticDecryptString(cipherText);
            }
        }
        return text;
    }

    public String staticSafeEncrypt(String text) {
        String cipherText = null;
        // Follows the same rule as decryption: an empty input or a call before initialize returns
        // null.
        if (!TextUtils.isEmpty(text) && mInitialized) {
            if (mInitialized) {
                cipherText = WirelessGuard.staticEncryptString(text);
            }
        }
        return cipherText;
    }

    /**
     * 异步获取UMID，结果通过回调返回，失败时回调null。
     */
    public void getUmidToken(@NonNull final IGetUmidCallback callback) {
        // A cached token is passed to the callback directly on the calling thread. Otherwise the
        // callback is called from the UMID listener.
        if (!TextUtils.isEmpty(mUmid)) {
            callback.umidCallback(mUmid);
        } else {
            try {

                // Uses the same environment mapping as initUmidToken: 2 and 1 pass through and any
                // other value becomes 0.
                int mtopEnv = 0;
                if (DiablobaseApp.getInstance().getOptions().getMTopEnv() == 2) {
                    mtopEnv = 2;
                } else if (DiablobaseApp.getInstance().getOptions().getMTopEnv() == 1) {
                    mtopEnv = 1;
                } else {
                    mtopEnv = 0;
                }

                final long startTime = System.currentTimeMillis();
                SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(DiablobaseApp.getInstance().getApplication());

                IUMIDComponent compUmid = securityGuardManager.getUMIDComp();
                // A null component, a non-200 result and any Throwable each end in a callback with
                // null.
                if (compUmid != null) {
                    compUmid.initUMID(mtopEnv, new IUMIDInitListenerEx() {
                        @Override
                        public void onUMIDInitFinishedEx(String data, int errorCode) {
                            if (errorCode == 200) {
                                mUmid = data;
                                callback.umidCallback(mUmid);
                            } else {
                                callback.umidCallback(null);
                                Map<String, String> args = new HashMap<String, String>();
                                args.put("errorCode", errorCode + "");
                                // Only failures are sent as umid monitor events, with the error
                                // code as a string.
                                UtUtils.sendUtdidMonitorEvent("umid", args);
                            }

                            // Logs the milliseconds elapsed since the request started, for both
                            // success and failure.
                            UtdidLogger.d("", System.currentTimeMillis() - startTime);
                        }
                    });
                } else {
                    callback.umidCallback(null);
                }
            } catch (Throwable e) {
                UtdidLogger.d("", e);
                callback.umidCallback(null);
            }
        }
    }

    /**
     * Receives the token, or null when the fetch fails.
     */
    public interface IGetUmidCallback {
        void umidCallback(@Nullable String umid);
    }

    /**
     * Salted variant: only cipherText is checked for emptiness, and mSalt is passed through
     * exactly as given.
     */
    public String staticSafeDecrypt(String mSalt, String cipherText) {
        String text = null;
        if (!TextUtils.isEmpty(cipherText) && mInitialized) {
            if (mInitialized) {
                text = WirelessGuard.staticDecryptString(mSalt, cipherText);
            }
        }
        return text;
    }

    /**
     * Salted variant: only text is checked for emptiness, and mSalt is passed through unchecked.
     */
    public String staticSafeEncrypt(String mSalt, String text) {
        String cipherText = null;
        if (!TextUtils.isEmpty(text) && mInitialized) {
            if (mInitialized) {
                cipherText = WirelessGuard.staticEncryptString(mSalt, text);
            }
        }
        return cipherText;
    }
}
