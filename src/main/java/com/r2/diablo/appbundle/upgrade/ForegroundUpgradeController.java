/*
 * Keeps the latest UpgradeInfo for the foreground process and reacts to it. The info arrives
 * either from an IPC request made in onInit or from the new_app_upgrade notification, and both
 * paths go through handleUpgradeInfo. handleUpgradeInfo caches the info, shows the force dialog
 * when the info is a valid forced upgrade, and broadcasts whether a popup upgrade is valid.
 * handleMessageSync answers check_popup_upgrade from the same cached value, so it reports false
 * until some info has arrived. handleMessage shows toasts on request and runs a check for template
 * upgrade info at most once per app version.
 */
package com.r2.diablo.appbundle.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.r2.diablo.appbundle.upgrade.ipc.IMsgCallback;
import com.r2.diablo.appbundle.upgrade.ipc.IpcMsgBroker;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.UpgradeModel;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.appbundle.upgrade.util.VersionUtil;
import com.r2.diablo.appbundle.upgrade.view.ForceUpgradeDialog;
import com.r2.diablo.arch.component.msgbroker.BaseController;
import com.r2.diablo.arch.component.msgbroker.RegisterMessages;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.arch.componnent.gundamx.core.RegisterNotifications;
import com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.util.ToastUtil;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.taobao.aranger.exception.IPCException;

import alnevik.afu.core.AfuBaseApplication;

/**
 * 前台升级控制器
 */
@RegisterMessages({
      "show_toast_message"
    , "check_afu_upgrade_notify"
    , "check_popup_upgrade" // 同步消息
})
@RegisterNotifications({
    "new_app_upgrade"
})
public class ForegroundUpgradeController extends BaseController {
    // Null until the IPC reply or a new_app_upgrade notification delivers info; only
    // handleUpgradeInfo writes it, and it never goes back to null.
    private UpgradeInfo mUpgradeInfo; // 最新升级 Model
    private boolean reCheckForceUpgrade;


    // Runs only when the application reports isUpgrade, and then at most once per new app version,
    // because the version is recorded in local storage after each check.
    private void checkAfuUpgradeNotify() {
        // 只有升级 next 版本后，才主动检查模版
        if (!((AfuBaseApplication) EnvironmentSettings.getInstance().getApplication()).isUpgrade()) return;

        // The stored version is the app version that was current at the last completed check; null
        // means no check has run yet.
        String lastCheckVer = DiablobaseLocalStorage.getInstance().getString("last_check_afu_ver", null);
        String curVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();

        boolean needCheck = false;
        if (lastCheckVer != null) {
            try {
                // For example, with last "1.2.0" and current "1.3.0" the comparison is positive
                // and a check runs. If the comparison throws, needCheck stays false and the stored
                // version is left unchanged.
                if (VersionUtil.versionCompareTo(curVersion, lastCheckVer) > 0) {
                    needCheck = true;
                }
            } catch (Exception e) {
            }
        } else {
            needCheck = true;
        }

        // The template info is only acted on when it is valid and was issued for exactly the
        // running version name.
        if (needCheck) {
            UpgradeModel upgradeModel = new UpgradeModel();
            UpgradeInfo upgradeInfo = upgradeModel.getAfuUpgradeInfo();
            if (upgradeInfo != null  && upgradeInfo.isValidAfu() && TextUtils.equals(curVersion
                    , upgradeInfo.getVersionName())) {
                showAfuFloatingWindow(upgradeInfo);
            }

            // The version is stored whether or not valid info was found, so the same version is
            // not checked again.
            DiablobaseLocalStorage.getInstance().put("last_check_afu_ver", curVersion);
        }
    }

    private void showAfuFloatingWindow(UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null || upgradeInfo.getUpgradeInfo() == null
                || upgradeInfo.getUpgradeInfo().getInfo() == null) return;

        if (!TextUtils.isEmpty(upgradeInfo.getUpgradeInfo().getInfo().getTitle())) {
        }
    }


    // Null info is ignored, so a failed IPC reply or an empty notification keeps the previous
    // cached value.
    private void handleUpgradeInfo(UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) return;
        mUpgradeInfo = upgradeInfo;
        if (upgradeInfo.isValidForce()) {
            showForceUpgradeDialog(mUpgradeInfo);
        }

        // Listeners are always told the popup state of the new info, even when a force dialog was
        // just shown.
        sendNotification("upgrade_popup_changed",
                new BundleBuilder().putBoolean("bool", mUpgradeInfo.isValidPop()).create());
    }

    private void showForceUpgradeDialog(final UpgradeInfo upgradeInfo) {
        // The dialog needs the main thread, so calls from other threads (such as the IPC callback)
        // repost themselves to the main looper and return.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showForceUpgradeDialog(upgradeInfo);
                }
            });
            return;
        }

        Activity top = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        // The conditions are checked again on the main thread, because the top activity may be
        // finishing or absent by the time the post runs.
        if (top != null && !top.isFinishing() && upgradeInfo != null && upgradeInfo.isValidForce()) {
            new ForceUpgradeDialog(top, upgradeInfo).show();
        }
    }

    @Override
    public void handleMessage(String name, Bundle bundle, IResultListener callback) {
        AfuLogger.d("ForegroundUpgradeController#handleMessage: %s", name);
        // A toast is shown only for a non-empty message; unknown message names are logged and
        // otherwise ignored.
        if ("show_toast_message".equals(name)) {
            String message = BundleKey.getString(bundle, "message");
            if (!TextUtils.isEmpty(message)) {
              ToastUtil.showToast(message);
            }
        } else if ("check_afu_upgrade_notify".equals(name)) {
            checkAfuUpgradeNotify();
        }
    }

    @Override
    public Bundle handleMessageSync(String name, Bundle bundle) {
        if (TextUtils.equals("check_popup_upgrade", name)) {
            // Answered synchronously from the cache, so this returns false before onInit's IPC
            // reply or any notification has arrived.
            boolean isUpgradePopup = mUpgradeInfo != null && mUpgradeInfo.isValidPop();
            return new BundleBuilder().putBoolean("bool", isUpgradePopup).create();
        }

        return super.handleMessageSync(name, bundle);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The IPC request is sent only when nothing is cached yet; the reply is handled in the
        // callback.
        if (mUpgradeInfo == null) {
            IpcMsgBroker.sendMessage("core_get_upgrade_info", new Bundle(), new IMsgCallback() {
                @Override
                public void onCallback(Bundle responseBundle) throws IPCException {
                    if (responseBundle != null) {
                        // The class loader is set before reading, so the Bundle can unmarshal the
                        // UpgradeInfo parcelable; a null reply goes straight to getParcelable and
                        // then to handleUpgradeInfo.
                        responseBundle.setClassLoader(UpgradeInfo.class.getClassLoader());
                    }

                    UpgradeInfo upgradeInfo = (UpgradeInfo) BundleKey.getParcelable(responseBundle
                            , "upgrade_info");
                    handleUpgradeInfo(upgradeInfo);
                }
            });
        }
    }

    @Override
    public void onNotify(Notification notification) {
        AfuLogger.d("ForegroundUpgradeController#onNotify: %s", notification.messageName);

        if (TextUtils.equals("new_app_upgrade", notification.messageName)) {
            Bundle bundle = notification.bundleData;
            if (bundle == null) return;
            // As in onInit, the class loader must be set before the parcelable is read out of the
            // notification bundle.
            bundle.setClassLoader(UpgradeInfo.class.getClassLoader());
            UpgradeInfo upgradeInfo = (UpgradeInfo) BundleKey.getParcelable(bundle, "upgrade_info");
            handleUpgradeInfo(upgradeInfo);
        }
    }


}
