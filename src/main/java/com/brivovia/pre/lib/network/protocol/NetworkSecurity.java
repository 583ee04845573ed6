/*
 * Wraps one request and its response in hybrid encryption. encrypt() makes a random AES key and
 * IV, encrypts the body with them, and puts the key and IV, each encrypted with the RSA public
 * key, into a small JSON envelope alongside the body. decrypt() reuses that same key and IV to
 * open the server's envelope. Each instance therefore serves one exchange, and decrypt() must
 * follow encrypt().
 */
package com.brivovia.pre.lib.network.protocol;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivovia.pre.lib.json.GsonUtil;
import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.security.Security;
import com.brivovia.pre.security.cipher.AESCipher;
import com.brivovia.pre.security.cipher.RSACipher;
import com.brivovia.pre.utils.base.Check;
import com.brivovia.pre.utils.security.Base64;

public class NetworkSecurity implements Security {

    public static final String TAG = "NetworkSecurity";

    private AESCipher.KeySpec mKeySpec;
    /**
     * Stays -1 until decrypt() parses a response, then holds that response's c value.
     */
    private int mEncryptCode = -1;

    public RequestJson createRequestJson(AESCipher.KeySpec keySpec) throws Exception {
        RequestJson ret = new RequestJson();
        ret.mPublicKeyVer = RSACipher.getInstance().getPublicKeyVer();
        // The key and the IV are each encrypted with the RSA public key and Base64-encoded; v
        // records which public key version was used.
        ret.mAESKey = RSACipher.getInstance().encryptWithPublicKeyToBase64(keySpec.getKey());
        ret.mAESIv = RSACipher.getInstance().encryptWithPublicKeyToBase64(keySpec.getIv());
        return ret;
    }

    @Override
    public byte[] decrypt(byte[] data) throws Exception {
        byte[] content = null;

        // Without a key from a prior encrypt() call there is nothing to decrypt with, so null is
        // returned.
        if (mKeySpec == null) {
            Check.d(false, "decrypt method is available only after encrypt method was called earlier.");
            return content;
        }

        if (data != null) {
            JsonObject json = GsonUtil.toJsonObject(data);
            if (json != null) {
                ResponseJson rJson = GsonUtil.fromJson(json, ResponseJson.class);
                // If the JSON does not map to ResponseJson, this empty array is decrypted instead
                // of the d field.
                byte[] base64EncryptData = new byte[0];
                if (rJson != null) {
                    mEncryptCode = rJson.c;
                    base64EncryptData = Base64.decode(rJson.d);
                }
                content = AESCipher.getInstance().decrypt(base64EncryptData, mKeySpec.getKey(), mKeySpec.getIv());
                return content;
            }
        }

        // Reached when data is null or does not parse as a JSON object; the method then returns
        // null.
        UCLog.warn(TAG, "decrypt", "Invalid json : " + (data != null ? new String(data) : null));
        return content;
    }

    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        byte[] content = null;

        // 每个实例只能加密一次
        if (mKeySpec != null) {
            Check.d(false, "It's disposable, DO NOT use it more than once.");
            return content;
        }

        // The key and IV are kept in the instance so decrypt() can reuse them on the response.
        mKeySpec = AESCipher.getInstance().randomKey();
        RequestJson requestJson = createRequestJson(mKeySpec);
        String base64EncryptData = Base64.encode(AESCipher.getInstance().encrypt(data, mKeySpec.getKey(), mKeySpec.getIv()));
        requestJson.mBase64BodyEncrypted = base64EncryptData;
        // The envelope has the form {v, k, i, d}, where d holds the Base64 AES ciphertext of the
        // body.
        String jsonString = GsonUtil.toJson(requestJson);
        if (jsonString != null) {
            content = jsonString.getBytes();
        }

        return content;
    }

    public int getEncryptCode() {
        return mEncryptCode;
    }

    public static class RequestJson {

        @Expose
        @SerializedName("v")
        public int mPublicKeyVer;

        @Expose
        @SerializedName("k")
        public String mAESKey;
        @Expose
        @SerializedName("i")
        public String mAESIv;
        @Expose
        @SerializedName("d")
        public String mBase64BodyEncrypted;
    }

    /**
     * The defaults of -1 and empty keep a response readable when it lacks c or d. The private
     * constructor leaves creation to Gson.
     */
    public static class ResponseJson {
        @Expose
        @SerializedName("c")
        public int c = -1;
        @Expose
        @SerializedName("d")
        public String d = "";

        private ResponseJson() {}
    }
}
