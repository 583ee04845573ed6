/*
 * Holds the server's RSA public key and its version, and encrypts data with that key.
 * updatePublicKey posts to the security-key service without encryption, then decodes the Base64
 * X.509 key and the version from the reply. encryptWithPublicKeyToBase64 throws until some call of
 * updatePublicKey has succeeded.
 */
package com.brivovia.pre.security.cipher;

import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.lib.network.SdkServiceConst;
import com.brivovia.pre.lib.network.ok.Response;
import com.brivovia.pre.lib.network.ok.SDKHttpRequest;
import com.brivovia.pre.security.Security;
import com.brivovia.pre.utils.security.Base64;
import com.google.gson.JsonObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The server's RSA public key (and its version), which wraps each request's AES key. The key is
 * fetched from the server (preinstall.getSecurityKey) by updatePublicKey.
 */
public class RSACipher {
    private static final String TAG = "RSACipher";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final RSACipher INSTANCE = new RSACipher();

    /** The key request itself carries nothing secret, so it goes unencrypted. */
    private static final Security PLAIN = new Security() {
        @Override
        public byte[] encrypt(byte[] data) {
            return data;
        }

        @Override
        public byte[] decrypt(byte[] data) {
            return data;
        }
    };

    /**
     * volatile, so a key set on one thread is seen by threads that encrypt. updatePublicKey is
     * synchronized, so fetches run one at a time.
     */
    private volatile PublicKey mPublicKey;
    private volatile int mPublicKeyVer;

    public static RSACipher getInstance() {
        return INSTANCE;
    }

    public int getPublicKeyVer() {
        return mPublicKeyVer;
    }

    public String encryptWithPublicKeyToBase64(byte[] data) throws Exception {
        if (mPublicKey == null) {
            throw new IllegalStateException("no public key, call updatePublicKey first");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
        // PKCS#1 padding limits input to the key's byte length minus 11, for example 245 bytes for
        // a 2048-bit key.
        return Base64.encode(cipher.doFinal(data));
    }

    /**
     * Fetches the current public key; true when one is held afterwards.
     */
    public synchronized boolean updatePublicKey() {
        Response resp = SDKHttpRequest.thisService(SdkServiceConst.GET_SECURITY_KEY)
                .jsonData(new JsonObject())
                .networkSecurity(PLAIN)
                .post();
        if (resp == null || !resp.success() || resp.data() == null) {
            UCLog.warn(TAG, "updatePublicKey", "failed: " + (resp == null ? null : resp.msg()));
            // A previously fetched key stays in use after a failure. The result therefore tells
            // whether encryption can proceed, not whether this fetch worked.
            return mPublicKey != null;
        }
        try {
            JsonObject data = resp.data();
            // A missing key field makes get return null and getAsString throw, which lands in the
            // catch below.
            byte[] encoded = Base64.decode(data.get("key").getAsString());
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            mPublicKeyVer = data.get("ver").getAsInt();
            return true;
        } catch (Exception e) {
            UCLog.warn(TAG, "updatePublicKey", "bad key: " + e);
            return mPublicKey != null;
        }
    }
}
