// Stand-in for the security guard SDK (not served by any registry). Its stores keep their data in
// the app's preferences (static: "sg_static_data", dynamic: "sg_dynamic_data"); its encryption is
// JDK AES-128/CBC with a random IV, under a key made at random on the first use of its name and
// kept in the static store (dynamic encryption: the device's own key in the dynamic store);
// the UMID token of each environment is made at random once and kept.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wireless.security.open.umid.IUMIDComponent;
import com.alibaba.wireless.security.open.umid.IUMIDInitListenerEx;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static SecurityGuardManager sInstance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences mStatic;
    private final SharedPreferences mDynamic;

    private final Context mContext;

    private SecurityGuardManager(Context context) {
        mContext = context;
        mStatic = context.getSharedPreferences("sg_static_data", Context.MODE_PRIVATE);
        mDynamic = context.getSharedPreferences("sg_dynamic_data", Context.MODE_PRIVATE);
    }

    /** One manager per application. */
    public static synchronized SecurityGuardManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SecurityGuardManager(app);
        }
        return sInstance;
    }

    public IUMIDComponent getUMIDComp() {
        return new IUMIDComponent() {
            @Override
            public void initUMID(int env, IUMIDInitListenerEx listener) {
                listener.onUMIDInitFinishedEx(getSecurityToken(env), 200);
            }

            @Override
            public int initUMIDSync(int env) {
                getSecurityToken(env);
                return 200;
            }

            @Override
            public synchronized String getSecurityToken(int env) {
                String token = mDynamic.getString("umid_" + env, null);
                if (token == null) {
                    token = Base64.encodeToString(random(36), Base64.NO_WRAP | Base64.URL_SAFE);
                    mDynamic.edit().putString("umid_" + env, token).commit();
                }
                return token;
            }
        };
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) {
                return mStatic.getString("appkey_" + index, null);
            }

            @Override
            public String getExtraData(String key) {
                return mStatic.getString("extra_" + key, null);
            }

            @Override
            public void putExtraData(String key, String value) {
                mStatic.edit().putString("extra_" + key, value).commit();
            }
        };
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return new IDynamicDataStoreComponent() {
            @Override
            public int putString(String key, String value) {
                return mDynamic.edit().putString("data_" + key, value).commit() ? 1 : 0;
            }

            @Override
            public String getString(String key) {
                return mDynamic.getString("data_" + key, null);
            }

            @Override
            public void removeString(String key) {
                mDynamic.edit().remove("data_" + key).commit();
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int algorithm, String key, String data) {
                return crypt(Cipher.ENCRYPT_MODE, key(mStatic, "key_" + key), data);
            }

            @Override
            public String staticSafeDecrypt(int algorithm, String key, String data) {
                return crypt(Cipher.DECRYPT_MODE, key(mStatic, "key_" + key), data);
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncrypt(String data) {
                return crypt(Cipher.ENCRYPT_MODE, key(mDynamic, "device_key"), data);
            }

            @Override
            public String dynamicDecrypt(String data) {
                return crypt(Cipher.DECRYPT_MODE, key(mDynamic, "device_key"), data);
            }
        };
    }

    private static synchronized byte[] key(SharedPreferences store, String name) {
        String key = store.getString(name, null);
        if (key == null) {
            key = Base64.encodeToString(random(16), Base64.NO_WRAP);
            store.edit().putString(name, key).commit();
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }

    /** Encrypt: Base64(IV + cipher text); decrypt the reverse. Null on bad input. */
    private static String crypt(int mode, byte[] key, String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = random(16);
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                byte[] all = Arrays.copyOf(iv, iv.length + out.length);
                System.arraycopy(out, 0, all, iv.length, out.length);
                return Base64.encodeToString(all, Base64.NO_WRAP);
            }
            byte[] all = Base64.decode(data, Base64.NO_WRAP);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
