/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding and a fixed IV, and
 * wraps the results in Base64 strings without line breaks. The Base64 helpers always use KEY, so
 * their output can only be read back through decryptBase64Str or decryptFromBase64. Any failure,
 * such as a bad key or a padding error, becomes a null return instead of an exception.
 */
package com.r2.diablo.arch.library.base.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */

public class AES {
    /**
     * Every Base64 helper uses this key, so it must stay 16 characters long or the guard in
     * encrypt and decrypt returns null.
     */
    public static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "qws871bz73msl9x8";

    /**
     * Encryption and decryption must share this transformation and the IV, or data written earlier
     * can no longer be decrypted.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param key     加密密码
     */
    public static byte[] encrypt(byte[] content, String key) {
        // Sixteen characters give a 128-bit key when each character encodes to one byte in the
        // default charset.
        if (content == null || key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
                    IV.getBytes()));
            // PKCS5 padding always adds at least one byte, up to the next 16-byte block, so both a
            // 20-byte input and a 16-byte input give 32 bytes.
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密
     *
     * @param content 待解密内容
     * @param key     解密密钥
     */
    public static byte[] decrypt(byte[] content, String key) {
        if (content == null || key == null || key.length() != 16) {
            return null;
        }

        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                    IV.getBytes()));
            // A wrong key, altered data, or a length that is not a multiple of 16 makes doFinal
            // throw, and the catch turns that into null.
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将byte[]加密成base64编码的字符串，如果失败，返回null
     * @param content 要加密的内容,为null时返回null
     * @return Base64.NO_WRAP 加密成base64编码的字符串
     */
    public static String encryptToBase64Str(byte[] content) {
        if (content == null) return null;
        byte[] arr = encrypt(content, KEY);
        if (arr == null) return null;
        return Base64.encodeToString(arr, Base64.NO_WRAP);
    }

    /**
     * 将String加密成base64编码的字符串，使用默认编码，如果失败，返回null
     * @param content 要加密的内容
     * @return Base64.NO_WRAP 加密成base64编码的字符串
     */
    public static String encodeToBase64Str(String content) {
        if (content == null) return null;
        return encryptToBase64Str(content.getBytes());
    }

    /**
     * 将base64编码字符串解成byte[]，如果失败，返回null
     * @param base64Str base64编码的字符串
     */
    public static byte[] decryptBase64Str(String base64Str) {
        byte[] arr = Base64.decode(base64Str, Base64.NO_WRAP);
        if (arr == null) return null;
        return decrypt(arr, KEY);
    }

    /**
     * 将base64编码字符串解成String，使用默认编码，如果失败，返回null
     * @param base64Str base64编码的字符串
     */
    public static String decryptFromBase64(String base64Str) {
        byte[] arr = decryptBase64Str(base64Str);
        if (arr == null) return null;
        // Uses the platform default charset, which is also what encodeToBase64Str uses through
        // getBytes.
        return new String(arr);
    }
}
