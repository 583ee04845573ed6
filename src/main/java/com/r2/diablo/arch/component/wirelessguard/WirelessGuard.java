/*
 * Static access point to the security guard SDK's components. init must run first, because every
 * getter and every encrypt/decrypt helper reads the manager it stores; before init they throw
 * NullPointerException. The one-argument encrypt and decrypt calls use the key held here, and
 * setStaticKey changes it for all later calls. The two-argument forms take the salt key
 * explicitly, and both forms use AES-128 through the static data encrypt component.
 */
package com.r2.diablo.arch.component.wirelessguard;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

/**
 * The app's door to the security guard: its stores and its encryption, the latter under the
 * static key that setStaticKey names (or under a salt key the caller names).
 */
public final class WirelessGuard {
    private static SecurityGuardManager sManager;
    /**
     * Shared by every one-argument encrypt and decrypt call; after it changes, text encrypted
     * under the old key must be decrypted with the two-argument form naming that key.
     */
    private static String sStaticKey = "default";

    private WirelessGuard() {
    }

    public static void init(Context context) {
        // Calling init again replaces the manager for every later call.
        sManager = SecurityGuardManager.getInstance(context);
    }

    public static void setStaticKey(String staticKey) {
        sStaticKey = staticKey;
    }

    public static String getExtraData(String key) {
        return getStaticDataStoreComponent().getExtraData(key);
    }

    public static IDynamicDataEncryptComponent getDynamicDataEncryptComponent() {
        return sManager.getDynamicDataEncryptComp();
    }

    public static IDynamicDataStoreComponent getDynamicDataStoreComponent() {
        return sManager.getDynamicDataStoreComp();
    }

    public static IStaticDataEncryptComponent getStaticDataEncryptComponent() {
        return sManager.getStaticDataEncryptComp();
    }

    public static IStaticDataStoreComponent getStaticDataStoreComponent() {
        return sManager.getStaticDataStoreComp();
    }

    public static String staticEncryptString(String text) {
        return staticEncryptString(sStaticKey, text);
    }

    public static String staticEncryptString(String salt, String text) {
        return getStaticDataEncryptComponent().staticSafeEncrypt(IStaticDataEncryptComponent.ALGORITHM_AES128, salt, text);
    }

    public static String staticDecryptString(String cipherText) {
        return staticDecryptString(sStaticKey, cipherText);
    }

    public static String staticDecryptString(String salt, String cipherText) {
        return getStaticDataEncryptComponent().staticSafeDecrypt(IStaticDataEncryptComponent.ALGORITHM_AES128, salt, cipherText);
    }
}
