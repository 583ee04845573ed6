/*
 * Talks to the upgrade service and keeps upgrade state in local storage. Each network check builds
 * a JSON request object holding flags and client info, and for app-bundle checks also the current
 * split-info version. It serializes that object into one body field and enqueues an asynchronous
 * call. The call's callback turns the response envelope into onSuccess, or into onFailure with a
 * string code. A valid app-bundle response either forces a split degradation or hands the split
 * details to the bundle framework for upgrade. The remaining methods read and write three storage
 * keys: the last upgrade result, the first-check flag and the user's action source.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.appbundle.upgrade.api.UpgradeBundleApi;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.AppBundleUpdateCallback;
import com.r2.diablo.appbundle.upgrade.util.DataCallback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.data.DiablobaseData;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.splitinstall.SplitApkUpgradeCallback;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoListing;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.List;

public class UpgradeModel {

    /**
     * Storage key for the first-check flag; isFirstCheck both reads it and sets it to false.
     */
    public static final String UPGRADE_FIRST_CHECK = "afu_upgrade_first_check";

    /**
     * 升级来源 手动 还是 自动
     */
    private static final String UPGRADE_USER_ACTION_FROM = "afu_upgrade_user_action_from";


    /**
     * mock 数据
     */
    private void mockData(DataCallback<UpgradeInfo> callback) {
        // The fixed JSON is parsed and delivered to the callback on the UI thread after a 1000 ms
        // delay, with no network call involved.
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                String mock = "{\"afuBaseline\":\"7.3.0.0\",\"appName\":\"九游\",\"buildId\":\"201229081327\",\"notice\":\"这是一个本地测试的描述\",\"downloadUrl\":\"http://mock-builds.example/app/build/outputs/apk/debug/app_v7.3.1.0_build_210205071022_debug.apk\",\"md5\":\"31291d9c0dc8925d01ca5085a6d8da89\",\"packageName\":\"cn.ninegame.gamemanager\",\"packageType\":\"NORMAL\",\"publishTime\":1609221645000,\"size\":35621726,\"upgrade\":true,\"upgradeInfo\":{\"type\":\"POP_UP\",\"interval\":\"EVERY\",\"info\":{\"title\":\"这是一个测试\",\"subtitle\":\"这是一个测试描述\",\"url\":\"https://www.app.example/\"}},\"versionCode\":\"73100\",\"versionName\":\"7.3.1.0\"}";

                UpgradeInfo upgradeInfo = JSON.parseObject(mock, UpgradeInfo.class);
                AfuLogger.d(" mock request result=" + upgradeInfo);
                callback.onSuccess(upgradeInfo);
            }
        });
    }

    /**
     * The method returns right away; the result comes later through the callback. The callback may
     * be null, and every reporting path checks for that. Failure codes are -1 for a transport
     * error or an unusable response, -2 for any exception while handling a valid response, and -3
     * for an error reported by the split upgrade.
     */
    public void checkAppBundleNewVersion(Context context, boolean manually, final AppBundleUpdateCallback
            callback) {
        // Only the split-info version of the current listing is sent, wrapped in
        // MetaDataSplitsInfo and serialized as a nested JSON string under splitInfoMeta.
        SplitInfoListing splitInfoListing = SplitInfoManagerService.getInstance().getAppCurrSplitInfo();

        RequestBody.RequestBodyBuilder builder = RequestBody.createBuilder();
        JSONObject requestObj = new JSONObject();
        requestObj.put("manually", manually);
        requestObj.put("useHttp", true);
        requestObj.put("correctingSize", true);
        // ngMeta and splitInfoMeta are already JSON strings, so the final requestDTO value is JSON
        // holding string-encoded JSON inside it.
        requestObj.put("ngMeta", ClientInfo.buildClientInfo(null).toJSONString());
        MetaDataSplitsInfo metaDataSplitsInfo = new MetaDataSplitsInfo(splitInfoListing.getSplitInfoVersion());
        requestObj.put("splitInfoMeta", JSON.toJSONString(metaDataSplitsInfo));
        builder.put("requestDTO", requestObj.toJSONString());
        SplitLog.d(" zzz#requestDTO - %s", requestObj.toJSONString());
        UpgradeBundleApi upgradeBundleApi = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi.class);
        Call<Result<UpgradeInfo>> call = upgradeBundleApi.checkAppBundleNewVersion(builder.build());
        call.enqueue(new Callback<Result<UpgradeInfo>>() {
            @Override
            public void onFailure(Call<Result<UpgradeInfo>> call, Throwable t) {
                SplitLog.d("Diablo-Split", " zzz#onFailure - %s", t.getMessage());
                if (callback != null) {
                    callback.onFailure("-1", t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Result<UpgradeInfo>> call, Response<Result<UpgradeInfo>> response) {
                if (response.data() != null) {
                    SplitLog.d("Diablo-Split", " zzz#onResponse - %s", new Gson().toJson(response.data()));
                }
                // A response counts as usable only when the envelope, its payload and
                // isValidAppBundleUpgrade all pass; otherwise it ends in the -1 branch below.
                if (response.data() != null && response.data().data != null && response.data().data.isValidAppBundleUpgrade()) {
                    // The try covers both branches, so a null upgrade-info object or a bad
                    // splitDetails string ends up as code -2 instead of escaping the callback.
                    try {
                        // 强制降级
                        if (response.data().data.getUpgradeInfo().isDegradation()) {
                            // On this path the callback gets neither onSuccess nor onFailure; only
                            // the degradation call and a log line happen.
                            AabFramework.degradationAppSplits(context);
                            SplitLog.d("Diablo-Split", " App Bundle强制降级!!!!");
                        } else {
                            // A null or malformed splitDetails string makes this constructor
                            // throw, which is caught below and reported as -2.
                            org.json.JSONObject appUpdateSplitData = new org.json.JSONObject(
                                    response.data().data.getUpgradeInfo().getSplitDetails());
                            // The outcome of the upgrade is reported only through this
                            // SplitApkUpgradeCallback: onError becomes code -3 and onUpdateSuccess
                            // becomes onSuccess.
                            AabFramework.upgradeAppSplits(context, appUpdateSplitData,
                                    new SplitApkUpgradeCallback() {

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            SplitLog.d("Diablo-Split",
                                                    "checkAppBundleNewVersion#onFailure(%s, %s)",
                                                    errorCode, errorMessage);

                                            if (callback != null) {
                                                callback.onFailure(
                                                        "-3",
                                                        "AppBundle upgrade " +
                                                                "update failed:" + errorMessage);
                                            }
                                        }

                                        @Override
                                        public void onUpdateSuccess(List<SplitInfo> list) {
                                            SplitLog.d("Diablo-Split",
                                                    "checkAppBundleNewVersion#onSuccess %s",
                                                    list == null ? 0 : list.size());

                                            if (list != null) {
                                                for (SplitInfo splitInfo : list) {
                                                    SplitLog.d(
                                                            "DiabloSplitUpdater",
                                                            "checkAppBundleNewVersion#onSuccess(%s)",
                                                            splitInfo.getSplitName());
                                                }
                                            }

                                            if (callback != null) {
                                                // The list is passed on unchanged and may be null;
                                                // the log line above reports 0 in that case.
                                                callback.onSuccess(list);
                                            }
                                        }

                                        @Override
                                        public void onStartInstall(boolean update, String ignoreAfterApply) {

                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // Code -2 marks a response that passed validation but could not be
                        // applied, for example when splitDetails is not valid JSON.
                        SplitLog.d("Diablo-Split", "AppBundle upgrade response splitInfo format error");
                        if (callback != null) {
                            callback.onFailure(
                                    "-2",
                                    "AppBundle upgrade response splitInfo format error");
                        }
                    }
                } else {
                    // Code -1 is shared with transport failures; only the message text tells the
                    // two cases apart.
                    SplitLog.d("Diablo-Split", "AppBundle upgrade response data null");
                    if (callback != null) {
                        callback.onFailure(
                                "-1",
                                "AppBundle upgrade response data null");
                    }
                }
            }
        });
    }

    /**
     * 检测是否有新版本
     *
     * @param manually 是否是主动触发
     * @param callback 结果监听器
     */
    public void checkNewVersion(boolean manually, final DataCallback<UpgradeInfo> callback) {
        // Sends the same request fields as the app-bundle check except splitInfoMeta. The callback
        // is invoked without a null check, so it must not be null.
        RequestBody.RequestBodyBuilder builder = RequestBody.createBuilder();
        JSONObject requestObj = new JSONObject();
        requestObj.put("manually", manually);

        requestObj.put("useHttp", true);
        requestObj.put("correctingSize", true);
        requestObj.put("ngMeta", ClientInfo.buildClientInfo(null).toJSONString());
        builder.put("requestDTO", requestObj.toJSONString());
        AfuLogger.d(" xxx#requestDTO - %s", requestObj.toJSONString());
        UpgradeBundleApi upgradeBundleApi = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi.class);
        Call<Result<UpgradeInfo>> call = upgradeBundleApi.checkNewVersion(builder.build());
        call.enqueue(new Callback<Result<UpgradeInfo>>() {
            @Override
            public void onFailure(Call<Result<UpgradeInfo>> call, Throwable t) {
                AfuLogger.w(" xxx#onFailure - %s", t.getMessage());
                callback.onFailure("-1", t.getMessage());
            }

            @Override
            public void onResponse(Call<Result<UpgradeInfo>> call, Response<Result<UpgradeInfo>> response) {
                if (response.data() != null) {
                    AfuLogger.d(" xxx#onResponse - %s", String.valueOf(response.data().data));
                }
                // Unlike the app-bundle check, success here needs only a non-null envelope and
                // payload; the UpgradeInfo is not validated before it is handed on.
                if (response.data() != null && response.data().data != null) {
                    callback.onSuccess(response.data().data);
                } else {
                    callback.onFailure("-1", "Response Data null");
                }
            }
        });
    }

    /**
     * 获取升级结果
     */
    public UpgradeInfo getAfuUpgradeInfo() {
        // Reads the stored result only once: a non-empty value is removed from storage before it
        // is parsed.
        String upgradeInfo = DiablobaseLocalStorage.getInstance().getString("last_upgrade_info", null);
        if (TextUtils.isEmpty(upgradeInfo)) {
            return null;
        }
        try {
            // Because the key is cleared first, a value that fails to parse is still gone
            // afterwards, and the next call returns null.
            updateAfuUpgrade(null);
            return JSON.parseObject(upgradeInfo, UpgradeInfo.class);
        } catch (Exception e) {
            AfuLogger.e(e);
        }
        return null;
    }


    /**
     * Uses the body field requestParam rather than requestDTO and sends no manually flag. The
     * callback must not be null, and the null handling matches checkNewVersion.
     */
    public void getCurrentVersionInfo(final DataCallback<VersionInfo> callback) {
        RequestBody.RequestBodyBuilder builder = RequestBody.createBuilder();
        JSONObject requestObj = new JSONObject();
        requestObj.put("useHttp", true);
        requestObj.put("correctingSize", true);
        requestObj.put("ngMeta", ClientInfo.buildClientInfo(null).toJSONString());
        builder.put("requestParam", requestObj.toJSONString());
        UpgradeBundleApi upgradeBundleApi = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi.class);
        Call<Result<VersionInfo>> call = upgradeBundleApi.getCurrentVersionInfo(builder.build());
        call.enqueue(new Callback<Result<VersionInfo>>() {
            @Override
            public void onFailure(Call<Result<VersionInfo>> call, Throwable t) {
                AfuLogger.w(" xxx#onFailure - %s", t.getMessage());
                callback.onFailure("-1", t.getMessage());
            }

            @Override
            public void onResponse(Call<Result<VersionInfo>> call, Response<Result<VersionInfo>> response) {
                if (response.data() != null) {
                    AfuLogger.d(" xxx#onResponse - %s", String.valueOf(response.data().data));
                }
                if (response.data() != null && response.data().data != null) {
                    callback.onSuccess(response.data().data);
                } else {
                    callback.onFailure("-1", "Response Data null");
                }
            }
        });
    }


    /**
     * Returns an empty string, not null, when saveUserActionFrom has never stored a value.
     */
    public String getLastUserActionFrom() {
        return DiablobaseLocalStorage.getInstance().getString(UPGRADE_USER_ACTION_FROM, "");
    }


    /**
     * 是否是首次检测
     */
    public boolean isFirstCheck() {
        DiablobaseLocalStorage localStorage = DiablobaseLocalStorage.getInstance();
        // The configured value is the default only while nothing is stored. For example, with no
        // stored value and the config returning true, the first call returns true and stores
        // false, and every later call returns false. With the config returning false, the call
        // returns false and nothing is written.
        boolean isFirst = localStorage.getBool(UPGRADE_FIRST_CHECK,
                UpgradeManager.getInstance().getConfig().enableAfuFirstForbidCheck());
        if (isFirst) {
            localStorage.put(UPGRADE_FIRST_CHECK, false);
        }
        return isFirst;
    }


    /**
     * 记录用户升级来源
     */
    public void saveUserActionFrom(String type) {
        // Overwrites any earlier value; getLastUserActionFrom reads the same key.
        DiablobaseLocalStorage.getInstance().put(UPGRADE_USER_ACTION_FROM, type);
    }

    /**
     * 记录升级结果
     */
    public void updateAfuUpgrade(UpgradeInfo info) {
        // A null argument clears the stored result; otherwise the object is stored as fastjson
        // text under the key that getAfuUpgradeInfo reads.
        DiablobaseLocalStorage localStorage = DiablobaseLocalStorage.getInstance();
        if (info == null) {
            localStorage.remove("last_upgrade_info");
        } else {
            localStorage.put("last_upgrade_info", JSON.toJSONString(info));
        }
    }

}
