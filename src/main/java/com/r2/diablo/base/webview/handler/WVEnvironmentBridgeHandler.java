/*
 * Answers "getEnv" bridge calls by returning one device or app property as a string, chosen by the
 * request's "key" field. Values come from the app options held by DiablobaseApp, from Build
 * constants, and from the DeviceUtil, FileUtil, NetworkUtil and WebView helpers. Each call reads a
 * fresh value and nothing is cached between calls.
 */
package com.r2.diablo.base.webview.handler;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.alibaba.analytics.core.network.NetworkUtil;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.arch.library.base.util.FileUtil;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.uc.webview.export.WebView;

/**
 * WindVane environment bridge handler
 *
 * <p>Returns device and app environment information
 */
public class WVEnvironmentBridgeHandler extends BaseBridgeHandler {
  private static final String HANDLER_NAME = "environment";

  public WVEnvironmentBridgeHandler() {
    super(new Builder().setHandleName(HANDLER_NAME)
        .addMethod("getEnv")
        .setInnerObserver(true));
  }

  /**
   * Takes the property name from the "key" field and walks an if-else chain to find it. Several
   * keys share a source: "utdid" and "ut" both return the options UTDID, and the plain and "real"
   * width and height keys both return the screen size. Numeric and boolean results are turned into
   * text with String.valueOf.
   */
  @Override
  public String handleSync(@NonNull IWVBridgeSource source, String name,
      JSONObject jsonObject) {
    // With no payload there is no key to look up, so null is returned before any logging.
    if (jsonObject == null) {
      return null;
    }
    L.d("DiabloWVApi=>" + name + "," + jsonObject.toJSONString());

    String appVersion;
    final Context context = source.getContext();
    String key = jsonObject.getString("key");
    Object obj = null;
    if ("utdid".equals(key)) {
      obj = DiablobaseApp.getInstance().getOptions().getUtdid();
    } else if ("model".equals(key)) {
      obj = Build.MODEL;
    } else if ("imei".equals(key)) {
      obj = DeviceUtil.getDeviceIMEI(context);
    } else if ("imsi".equals(key)) {
      obj = DeviceUtil.getDeviceIMSI(context);
    } else if ("mac".equals(key)) {
      obj = DeviceUtil.getMacAddress(context);
    } else if ("network".equals(key)) {
      // The network type name is lowercased so script sees one consistent case.
      obj = NetworkUtil.getNetworkType().toLowerCase();
    } else if ("apk_version".equals(key)) {
      appVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
      obj = appVersion;
    } else if ("version_code".equals(key)) {
      obj = String.valueOf(DiablobaseApp.getInstance().getOptions().getAppVersionCode());
    } else if ("system_version".equals(key)) {
      obj = Build.VERSION.RELEASE;
    } else if ("webview_width".equals(key) || "webview_real_width".equals(key)) {
      obj = String.valueOf(DeviceUtil.getScreenWidth());
    } else if ("webview_height".equals(key) || "webview_real_height".equals(key)) {
      obj = String.valueOf(DeviceUtil.getScreenHeight());
    } else if ("density".equals(key)) {
      obj = String.valueOf(DeviceUtil.getDisplayDensity());
    } else if ("ram_total".equals(key)) {
      // The RAM and storage keys report sizes in kilobytes, as the FileUtil method names say, and
      // the number is sent as decimal text.
      obj = String.valueOf(FileUtil.getTotalRamInKiloBytes());
    } else if ("ch".equals(key)) {
      appVersion = DiablobaseApp.getInstance().getOptions().getChannelId();
      obj = appVersion;
    } else if ("storage_external".equals(key)) {
      obj = String.valueOf(FileUtil.getAvailExternalStorageSizeInKiloBytes());
    } else if ("storage_internal".equals(key)) {
      obj = String.valueOf(FileUtil.getAvailInternalStorageSizeInKiloBytes());
    } else if ("storage_total".equals(key)) {
      obj = String.valueOf(FileUtil.getTotalAvailStorageSizeInKiloBytes());
    } else if ("build".equals(key)) {
      appVersion = DiablobaseApp.getInstance().getOptions().getBuildId();
      obj = appVersion;
    } else if ("ut".equals(key)) {
      appVersion = DiablobaseApp.getInstance().getOptions().getUtdid();
      obj = appVersion;
    } else if ("is_uccore".equals(key)) {
      // core type 2 is the system WebView core
      obj = String.valueOf(WebView.getCoreType() != 2);
    } else if ("is_wifi".equals(key)) {
      // Uses the application context rather than the source page's context.
      obj = String.valueOf(NetworkUtil.isWifi(DiablobaseApp.getInstance().getApplicationContext()));
    } else if ("status_bar_height".equals(key)) {
      obj = String.valueOf(DeviceUtil.getStatusBarHeight());
    }
    // An unknown or missing key leaves obj null, so the call returns null.
    return (String) obj;
  }
}
