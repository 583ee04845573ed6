/*
 * Static entry points that host code calls to drive app upgrades. init stores the configuration in
 * UpgradeManager and registers a module manifest with the message broker. The other methods turn
 * each request into a message or notification, sent through MsgBrokerFacade or IpcMsgBroker, with
 * arguments packed into a Bundle. Replies carrying an UpgradeInfo are unpacked on the UI thread
 * and handed to the caller's DataCallback. The static afuNotifyChecked flag ties checkAfuInfo to
 * notifyNetworkState, which sends nothing until the check message has gone out once.
 */
package com.r2.diablo.appbundle.upgrade;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.r2.diablo.appbundle.upgrade.ipc.IMsgCallback;
import com.r2.diablo.appbundle.upgrade.ipc.IpcMsgBroker;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.UpgradeModel;
import com.r2.diablo.arch.component.networkbase.core.NetworkState;
import com.r2.diablo.appbundle.upgrade.state.NetworkStateManager;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.appbundle.upgrade.util.DataCallback;
import com.r2.diablo.arch.component.msgbroker.AbsModuleManifest;
import com.r2.diablo.arch.component.msgbroker.IModuleManifest;
import com.r2.diablo.arch.component.msgbroker.ModuleInfo;
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.DiablobaseApp;
import com.taobao.aranger.exception.IPCException;

import alnevik.afu.core.AfuBaseApplication;

/**
 * external api
 */
public class UpgradeFacade {

    /**
     * 仅发送一次升级检查通知
     */
    public static void checkAfuInfo() {
        // Below Android 5.0 (API 21) this and most other methods return at once or return false;
        // isAfuPreloadProcess and startAabCheck have no such check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        long startTime = System.currentTimeMillis();
        // The flag is static and never reset, so the message goes out once per process and later
        // calls only log.
        if (!afuNotifyChecked) {
            Bundle bundle = new Bundle();
            MsgBrokerFacade.INSTANCE.sendMessage(UpgradeConstantDef.Msg.CHECK_AFU_UPGRADE_NOTIFY, bundle);
            afuNotifyChecked = true;
        }
        AfuLogger.d("UpgradeFacade#checkAfuInfo: %s, costTime: %s", afuNotifyChecked, System.currentTimeMillis() - startTime);
    }

    public static boolean checkPopUpgrade() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        // Unlike the other requests this uses the synchronous send, and it takes its answer from
        // the reply Bundle's "bool" entry.
        Bundle bundle = MsgBrokerFacade.INSTANCE.sendMessageSync(UpgradeConstantDef.Msg.CHECK_POPUP_UPGRADE, null);
        return BundleKey.getBoolean(bundle, "bool");
    }

    /**
     * @param dataCallback UpgradeInfo，可空
     */
    public static void getUpgradeInfo(final DataCallback<UpgradeInfo> dataCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The reply is re-posted to the UI thread, so dataCallback runs there.
        IpcMsgBroker.sendMessage(UpgradeConstantDef.Msg.CORE_GET_UPGRADE_INFO, new Bundle(), new IMsgCallback() {
            @Override
            public void onCallback(final Bundle bundle) throws IPCException {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            // The class loader must be set before getParcelable, or the Bundle
                            // cannot rebuild UpgradeInfo after crossing processes.
                            bundle.setClassLoader(UpgradeInfo.class.getClassLoader());
                            UpgradeInfo upgradeInfo = bundle.getParcelable(UpgradeConstantDef.Key.UPGRADE_INFO);
                            dataCallback.onSuccess(upgradeInfo);
                        } else {
                            // A null reply still reaches the caller as onSuccess(null), so callers
                            // must handle a null UpgradeInfo.
                            dataCallback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }

    public static void init(@NonNull UpgradeConfiguration config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        long startTime = System.currentTimeMillis();
        // Besides storing the config, this persists its first-forbid flag to local storage.
        UpgradeManager.getInstance().setConfig(config);
        IModuleManifest[] iModuleManifestArr = new IModuleManifest[]{
                new AfuUpgradeModuleManifest()};
        // The manifest gets a ModuleInfo whose ID is the app's package name before the broker
        // update registers it.
        final AbsModuleManifest moduleManifest = (AbsModuleManifest) iModuleManifestArr[0];
        final ModuleInfo info = new ModuleInfo();
        info.setID(DiablobaseApp.getInstance().getApplication().getApplicationContext().getPackageName());
        moduleManifest.setModuleInfo(info);
        MsgBrokerFacade.INSTANCE.update(iModuleManifestArr);

        // Gson reads the config's private fields to build this log line.
        AfuLogger.d("UpgradeFacade#init: %s, costTime: %s", new Gson().toJson(config), System.currentTimeMillis() - startTime);
    }

    public static boolean isAfuPreloadProcess() {
        return UpgradeManager.getInstance().isAfuPreloadProcess();
    }

    public static boolean isAfuUpgrade() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        Application application = EnvironmentSettings.getInstance().getApplication();
        AfuBaseApplication afuApplication = null;
        // Returns true only when the Application is an AfuBaseApplication whose isUpgrade is true;
        // any other Application gives false.
        if (application instanceof AfuBaseApplication) {
            afuApplication = (AfuBaseApplication) application;
        }
        return afuApplication != null && afuApplication.isUpgrade();
    }

    public static void manualCheck(final DataCallback<UpgradeInfo> dataCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Bundle bundle = new Bundle();
        // user_action and from mark this as a user check from settings; startDownload and
        // startInstall send the same two keys with the caller's from.
        bundle.putBoolean("user_action", true);  //如果是用户主动action，check的时候在通知后面加个参数标识
        bundle.putString("from", "settings");

        IpcMsgBroker.sendMessage(UpgradeConstantDef.Msg.CORE_CHECK_UPGRADE_INFO, bundle, new IMsgCallback() {
            @Override
            public void onCallback(final Bundle bundle) throws IPCException {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            bundle.setClassLoader(UpgradeInfo.class.getClassLoader());
                            UpgradeInfo upgradeInfo = bundle.getParcelable(UpgradeConstantDef.Key.UPGRADE_INFO);
                            dataCallback.onSuccess(upgradeInfo);
                        } else {
                            dataCallback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }

    public static void notifyNetworkState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        long startTime = System.currentTimeMillis();
        String networkState = null;
        // Before checkAfuInfo has run nothing is sent, networkState stays null, and the log shows
        // "(null)".
        if (afuNotifyChecked) {
            NetworkState state = NetworkStateManager.getNetworkState();
            Bundle bundle = new Bundle();
            // The state travels as its enum ordinal, so the receiver must map it back using the
            // same NetworkState order.
            bundle.putInt("network_state_change", state.ordinal());
            IpcMsgBroker.sendNotification(UpgradeConstantDef.Notify.UPGRADE_NETWORK_STATE_CHANGED, bundle);
            networkState = state.getName();
        }
        AfuLogger.d("UpgradeFacade#notifyNetworkState: %s, notifyNetworkState: %s", afuNotifyChecked + String.format("(%s)", networkState), System.currentTimeMillis() - startTime);
    }

    public static void startAabCheck() {
        // Runs the app bundle check in this process on a fresh UpgradeModel, without the message
        // broker.
        UpgradeModel upgradeModel = new UpgradeModel();
        upgradeModel.checkAppBundleNewVersion(EnvironmentSettings.getInstance().getApplication(), false, null);
    }

    public static void startDownload(UpgradeInfo upgradeInfo, String from) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Bundle bundle = new Bundle();
        // UpgradeInfo travels as a parcelable under Key.UPGRADE_INFO; no reply callback is given.
        bundle.putParcelable(UpgradeConstantDef.Key.UPGRADE_INFO, upgradeInfo);
        bundle.putBoolean("user_action", true);
        bundle.putString("from", from);
        IpcMsgBroker.sendMessage(UpgradeConstantDef.Msg.CORE_MANUAL_DOWNLOAD_UPGRADE, bundle);
    }

    public static void startInstall(UpgradeInfo upgradeInfo, String from) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable(UpgradeConstantDef.Key.UPGRADE_INFO, upgradeInfo);
        bundle.putBoolean("user_action", true);
        bundle.putString("from", from);
        IpcMsgBroker.sendMessage(UpgradeConstantDef.Msg.CORE_MANUAL_START_INSTALL_UPGRADE, bundle);
    }

    public static void startTimerAndCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // Sent with no Bundle, through MsgBrokerFacade rather than IpcMsgBroker.
        MsgBrokerFacade.INSTANCE.sendMessage(UpgradeConstantDef.Msg.CORE_START_TIMER_CHECK_UPGRADE);
    }

    /**
     * 是否已发送过升级检查通知
     */
    private static volatile boolean afuNotifyChecked = false;
}
