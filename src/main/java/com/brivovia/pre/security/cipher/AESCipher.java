/*
 * Encrypts and decrypts with AES in CBC mode with PKCS#5 padding, through a shared singleton.
 * randomKey draws a fresh 16-byte key and a 16-byte IV from one SecureRandom. encrypt and decrypt
 * take these as raw bytes and create a new Cipher on each call, so no Cipher is shared between
 * calls.
 */
package com.brivovia.pre.security.cipher;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS#5 padding) with a random 128-bit key and IV per request.
 */
public class AESCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final AESCipher INSTANCE = new AESCipher();
    private final SecureRandom random = new SecureRandom();

    public static AESCipher getInstance() {
        return INSTANCE;
    }

    public KeySpec randomKey() {
        // 16 bytes is the AES-128 key size and also the AES block size, which is the length a CBC
        // IV must have.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        return new KeySpec(key, iv);
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS#5 padding fills the output up to a multiple of 16 bytes, so 20 bytes of input
        // encrypt to 32.
        return cipher.doFinal(data);
    }

    public static class KeySpec {
        private final byte[] key;
        private final byte[] iv;

        KeySpec(byte[] key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getIv() {
            return iv;
        }
    }
}
