/*
 * Gathers device, network and identifier values into string maps and flattens them into a
 * key:value|key:value string for the ex field of ClientData. get() builds the core map, including
 * hashed identifiers from DeviceHashParam and a persisted value when one exists; all() layers app
 * and game fields on top of it. The UTDID provider and the CSID are process-wide statics. The
 * provider should be set before DeviceHashParam is first used, since that class hashes the UTDID
 * only once.
 */
package com.brivovia.pre.lib.network.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.brivovia.pre.lib.constants.CommonConst;
import com.brivovia.pre.lib.persist.PersistedObjs;
import com.brivovia.pre.utils.base.Check;
import com.brivovia.pre.utils.collection.CollectionUtil;
import com.brivovia.pre.utils.device.PhoneInfoUtil;
import com.brivovia.pre.utils.display.DisplayUtil;
import com.brivovia.pre.utils.net.APNUtil;
import com.brivovia.pre.utils.net.NetWorkUtil;
import com.brivovia.pre.utils.net.NetworkType;
import com.brivovia.pre.utils.pkg.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientExtraInfo {

    /**
     * Set from outside through setUTDIDProvider. When it is null, get() leaves utdid out and
     * getUTDID() returns an empty string.
     */
    private static UTDIDProvider mUTDIDProvider;

    /**
     * Created lazily by getCSID(). get() reads this field directly, so it puts whatever value
     * exists at that moment.
     */
    private static String csid;

    public static final String PERSIST_KEY_NETWORK_PUBLIC_PARAM_CRCCODE = "BAFDF5508D2E5844A68745C08BF31B2511";

    public Map<String, String> all() {
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(get());
        String networkType = "unknown";
        NetworkType type = APNUtil.getNetworkType();
        if (type != null) {
            networkType = type.getName();
        }
        // Read from the shared GameData instance, so it reflects whatever setGameID last stored,
        // or 0 by default.
        String gameId = String.valueOf(GameData.instance().gameID());
        String appName = AppUtil.getApplicationName();
        params.put("machine", Build.MODEL);
        params.put("os", "android");
        params.put("app_name", appName);
        params.put("game_id", gameId);
        params.put("version", CommonConst.CLIENT_PARAM_KEY_VE);
        params.put("net_type", networkType);
        params.put("client_identity", "");
        return params;
    }

    public Map<String, String> get() {
        // With no network type, the name stays unknown and the numeric code stays 0.
        String networkType = "unknown";
        int networkTypeCode = 0;
        NetworkType type = APNUtil.getNetworkType();
        if (type != null) {
            networkType = type.getName();
            networkTypeCode = type.getCode();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", PhoneInfoUtil.getIMEI());
        params.put("imsi", PhoneInfoUtil.getIMSI());
        params.put("model", CommonConst.CLIENT_PARAM_KEY_EX_MODEL);
        params.put("mobi", PhoneInfoUtil.getMobileNum());
        params.put("resX", String.valueOf(DisplayUtil.getScreenWidth()));
        params.put("resY", String.valueOf(DisplayUtil.getScreenHeight()));
        params.put("mac", PhoneInfoUtil.getMAC());
        params.put("net", networkType);
        params.put("netType", String.valueOf(networkTypeCode));
        params.put("ssid", NetWorkUtil.getSsid());
        params.put("bssid", NetWorkUtil.getBssid());
        params.put("net_id", String.valueOf(NetWorkUtil.getNetworkId()));
        params.put("osId", PhoneInfoUtil.getAndroidId());
        if (mUTDIDProvider != null) {
            params.put("utdid", mUTDIDProvider.getValue());
        } else {
            Check.d(false);
        }
        params.put("csid", csid);
        // Merges the five MD5 entries, whose keys don't collide with the keys put above.
        params.putAll(DeviceHashParam.instance().get());
        // Added as a parameter only when a non-empty value was persisted under this key.
        String crc = PersistedObjs.getInstance().getString(PERSIST_KEY_NETWORK_PUBLIC_PARAM_CRCCODE);
        if (!TextUtils.isEmpty(crc)) {
            params.put("werewolf", crc);
        }
        return params;
    }

    public Map<String, String> getEx() {
        Map<String, String> ret = null;
        return ret;
    }

    public String getAsString() {
        return toString(get());
    }

    public String getExAsString() {
        return toString(getEx());
    }

    /**
     * Joins entries in the order CollectionUtil.visit walks them. For example, {a=1, b=2} becomes
     * a:1|b:2, because the separator is written only before the second and later entries.
     */
    public String toString(Map<String, String> map) {
        final StringBuilder sb = new StringBuilder();
        CollectionUtil.visit(map, new CollectionUtil.MapVisitor<String, String>() {
            @Override
            public void walk(String key, String value) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(key).append(":").append(value);
            }
        });
        return sb.toString();
    }

    /**
     * Synchronized so concurrent first calls create a single random UUID, which then stays fixed
     * for the life of the process.
     */
    public static synchronized String getCSID() {
        if (csid == null) {
            csid = UUID.randomUUID().toString();
        }
        return (csid == null) ? "" : csid;
    }

    public static String getUTDID() {
        if (mUTDIDProvider != null) {
            return mUTDIDProvider.getValue();
        }
        return "";
    }

    public static void setUTDIDProvider(UTDIDProvider provider) {
        mUTDIDProvider = provider;
    }

    public interface UTDIDProvider {

        String getValue();

    }
}
