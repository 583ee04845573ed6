/*
 * Assembles a JSON description of this app install and device, and generates numeric request ids.
 * buildClientInfo fills the top-level keys from the DiablobaseApp options and the UpgradeManager
 * config. It then nests the object from buildClientExtInfo under the "ex" key. That nested object
 * adds screen, device, build, network and manifest meta-data values. Both builders read global
 * singletons when they are called, so the values reflect the state at that moment.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.arch.library.base.util.NetworkUtil;
import com.r2.diablo.base.DiablobaseApp;

import java.util.Random;

import alnevik.afu.core.AfuMetaData;

public class ClientInfo {

    /**
     * Top-level key names written by buildClientInfo.
     */
    public static final String CONST_CLIENT_CALLER = "caller";
    public static final String CONST_CLIENT_OS = "os";
    public static final String CONST_CLIENT_VERSION = "ver";
    public static final String CONST_CLIENT_UUID = "uuid";
    public static final String CONST_CLIENT_VERSION_CODE = "vc";
    public static final String CONST_CLIENT_CHANNEL = "ch";
    public static final String CONST_CLIENT_UTDID = "ut";
    public static final String CONST_CLIENT_API_VER = "apiVer";
    public static final String CONST_CLIENT_EXTRA = "ex";

    public static final String CONST_CLIENT_USE_HTTP = "useHttp";
    public static final String CONST_CLIENT_MANUALLY = "manually";
    public static final String CONST_CLIENT_CORRECTING_SIZE = "correctingSize";

    // BASELINE
    public static final String AFU_BASE_LINE = "afuBaseline";
    public static final String DIABLO_BASE_LINE = "diabloBaseLine";


    //meta data 中的keys
    public static final String META_DATA_KEY_PACK_TYPE = "afu_pack_type";
    public static final String META_DATA_KEY_BUNDLE_TYPE = "afu_bundle_type";

    //客户端扩展信息中的key
    public static final String PACK_TYPE = "pack_type";
    public static final String BUNDLE_TYPE = "bundle_type";

    /**
     * Puts the current time in milliseconds in the upper bits and a random 0–1023 value in the low
     * 10 bits. For example, millis 1000 and random 5 give 1000 × 1024 + 5 = 1024005. Two ids made
     * in the same millisecond collide with a chance of 1 in 1024.
     */
    public static long randomRequestId() {
        int low = new Random().nextInt(1024) & 0x0000003FF;
        long requestId = System.currentTimeMillis() << 10 | low;
        return requestId;
    }

    public static JSONObject buildClientInfo(JSONObject info) throws JSONException {
        Context context = EnvironmentSettings.getInstance().getApplication();

        JSONObject clientInfo = new JSONObject();
        clientInfo.put(CONST_CLIENT_CALLER, DiablobaseApp.getInstance().getName());
        clientInfo.put(CONST_CLIENT_OS, "android");
        clientInfo.put(CONST_CLIENT_VERSION, DiablobaseApp.getInstance().getOptions().getAppVersion());
        clientInfo.put(CONST_CLIENT_UUID, DiablobaseApp.getInstance().getOptions().getUuid());
        // The version code is stored as a string, not a number.
        clientInfo.put(CONST_CLIENT_VERSION_CODE, String.valueOf(DiablobaseApp.getInstance().getOptions().getAppVersionCode()));
        clientInfo.put(CONST_CLIENT_CHANNEL, DiablobaseApp.getInstance().getOptions().getChannelId());
        clientInfo.put(CONST_CLIENT_UTDID, DiablobaseApp.getInstance().getOptions().getUtdid());
        // The API version sent is the fixed value "1.1".
        clientInfo.put(CONST_CLIENT_API_VER, "1.1");

        // AFU_BASE_LINE
        clientInfo.put(AFU_BASE_LINE,  UpgradeManager.getInstance().getConfig().getAfuBaselineVersion());
        clientInfo.put(CONST_CLIENT_EXTRA, buildClientExtInfo(info));


        return clientInfo;
    }

    private static JSONObject buildClientExtInfo(JSONObject info) throws JSONException {
        Context context = EnvironmentSettings.getInstance().getApplication();

        JSONObject extInfo = new JSONObject();
        // Screen size and API level are converted to strings, so these values are JSON strings
        // rather than numbers.
        extInfo.put("width", String.valueOf(DeviceUtil.getScreenWidth()));
        extInfo.put("height", String.valueOf(DeviceUtil.getScreenHeight()));
        extInfo.put("brand", Build.BRAND);
        extInfo.put("model", Build.MODEL);
        extInfo.put("appName", DiablobaseApp.getInstance().getName());
        extInfo.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        extInfo.put("build", DiablobaseApp.getInstance().getOptions().getBuildId());
        extInfo.put("packageName", context.getPackageName());
        // The network type is taken from the DiablobaseApp application rather than from the
        // EnvironmentSettings context used for the package name.
        extInfo.put("network", NetworkUtil.getNetworkType(DiablobaseApp.getInstance().getApplication()));

        extInfo.put(DIABLO_BASE_LINE,  UpgradeManager.getInstance().getConfig().getDiabloBaselineVersion());
        // Bundle and pack types are read from manifest meta-data through the application context.
        extInfo.put(BUNDLE_TYPE, AfuMetaData.getMetaData(context, META_DATA_KEY_BUNDLE_TYPE));
        extInfo.put(PACK_TYPE, AfuMetaData.getMetaData(context, META_DATA_KEY_PACK_TYPE));
        return extInfo;
    }
}
