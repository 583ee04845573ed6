/*
 * Computes, once per process, MD5 hashes of five device and client identifiers and exposes them as
 * a read-only map. ClientExtraInfo merges that map into its request parameters.
 */
package com.brivovia.pre.lib.network.protocol;

import android.text.TextUtils;

import com.brivovia.pre.utils.Md5Util;
import com.brivovia.pre.utils.device.PhoneInfoUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceHashParam {

    private static final String DEFAULT = "ffffffffffffffff";
    private final String mikasa, uya, ackerman, sola, kaisa;
    private final Map<String, String> mInfoMap;

    public static DeviceHashParam instance() {
        return Holder.INSTANCE;
    }

    public Map<String, String> get() {
        return mInfoMap;
    }

    /**
     * Null or empty input is replaced by a fixed fallback before hashing, so every map entry holds
     * a hash and none is missing.
     */
    private String getMd5NotNul(String raw) {
        if (TextUtils.isEmpty(raw)) {
            raw = DEFAULT;
        }
        return Md5Util.md5(raw);
    }

    private DeviceHashParam() {
        mikasa = getMd5NotNul(PhoneInfoUtil.getMAC());
        uya = getMd5NotNul(ClientExtraInfo.getUTDID());
        ackerman = getMd5NotNul(PhoneInfoUtil.getAndroidId());
        sola = getMd5NotNul(PhoneInfoUtil.getIMEI());
        kaisa = getMd5NotNul(ClientExtraInfo.getCSID());
        Map<String, String> res = new HashMap<>();
        res.put("mikasa", mikasa);
        res.put("uya", uya);
        res.put("ackerman", ackerman);
        res.put("sola", sola);
        res.put("kaisa", kaisa);
        mInfoMap = Collections.unmodifiableMap(res);
    }

    /**
     * The instance is built when Holder is first loaded, on the first instance() call. Class
     * initialization makes sure this happens only once, even across threads.
     */
    public static class Holder {
        private static final DeviceHashParam INSTANCE = new DeviceHashParam();

        private Holder() {}
    }
}
