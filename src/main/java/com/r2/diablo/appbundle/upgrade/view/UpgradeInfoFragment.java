/*
 * Screen that shows the installed version and the result of a manual upgrade check, and drives the
 * download or install button. onCreateView inflates the layout and calls onInitView, which fills
 * the version label and starts two requests in parallel. One is the upgrade check through
 * UpgradeFacade. The other fetches the current version's notes through UpgradeModel. A valid
 * upgrade shows its description with a download or install button; otherwise the already-newest
 * state shows the version notes. Download notifications are registered in onViewCreated and
 * unregistered in onDestroyView. While registered, onNotify updates the button for the download
 * whose id matches the checked build.
 */
package com.r2.diablo.appbundle.upgrade.view;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.r2.diablo.appbundle.upgrade.R;
import com.r2.diablo.appbundle.upgrade.UpgradeFacade;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.UpgradeModel;
import com.r2.diablo.appbundle.upgrade.model.VersionInfo;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.appbundle.upgrade.util.DataCallback;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.downloader.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeInfoFragment extends BaseFragment {
    private TextView mTvPublishTime, mTvUpgradeDesc, mTvVersionName, mTvUpgradeStatus, mTvUpgradeStart, mTvUpgradeTip;
    /**
     * Set only from a non-null check result. It stays null if the check fails or returns nothing,
     * and onNotify then ignores every download notification.
     */
    private UpgradeInfo mUpgradeInfo;
    /**
     * Filled on the UI thread when the version-info reply arrives, so it may still be null when
     * the upgrade check finishes first.
     */
    private VersionInfo mVersionInfo;

    /**
     * Records that showAlreadyNewest ran before mVersionInfo arrived, so the version-info reply
     * must render the notes itself.
     */
    private boolean mNeedShowCurrentDesc;
    /**
     * Becomes true once the user taps the button here. Prepare and progress notifications are
     * shown only after that. A completed download shows the tip only while it is still false.
     */
    private boolean mUserStart;

    private View rootView;

    @Override
    public Class getHostActivity() {
        // The host is whatever activity the framework environment reports as current when this is
        // called.
        return (FrameworkFacade.getInstance()).getEnvironment().getCurrentActivity().getClass();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before onInitView, because every view lookup there goes
        // through it.
        rootView = inflater.inflate(R.layout.fragment_upgrade_info, container, false);
        onInitView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 去掉前台的三个
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_prepare", this);
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_progress_changed", this);
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_complete", this);
    }

    public void onInitView() {
        mTvVersionName = rootView.findViewById(R.id.tv_upgrade_version);
        mTvPublishTime = rootView.findViewById(R.id.tv_publish_date);
        mTvUpgradeStatus = rootView.findViewById(R.id.tv_upgrade_status);
        mTvUpgradeDesc = rootView.findViewById(R.id.tv_upgrade_desc);
        mTvUpgradeStart = rootView.findViewById(R.id.tv_upgrade_start);
        mTvUpgradeTip = rootView.findViewById(R.id.tv_upgrade_tip);

        // If the package lookup throws, the exception is only logged and the version label keeps
        // its layout text; both requests below still start.
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                    0);
            String version = info.versionName;
            mTvVersionName.setText(getContext().getString(R.string.current_version_name, version));
        } catch (Exception e) {
            AfuLogger.w(e);
        }
        // The two replies can arrive in either order. The mNeedShowCurrentDesc flag covers the
        // case where the check finishes first.
        checkUpgradeInfo();
        getCurrentVersionInfo();
    }

    private void checkUpgradeInfo() {
        UpgradeFacade.manualCheck(new DataCallback<UpgradeInfo>() {

            @Override
            public void onSuccess(UpgradeInfo upgradeInfo) {
                // The reply can come after the fragment is detached; skipping it then avoids
                // touching views and resources. A failed check leaves the layout's initial state.
                if (isAdded()) {
                    showUpgradeInfo(upgradeInfo);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {

            }
        });
    }

    private void getCurrentVersionInfo() {
        new UpgradeModel().getCurrentVersionInfo(new DataCallback<VersionInfo>() {
            @Override
            public void onSuccess(final VersionInfo versionInfo) {
                // The info is always kept, but shown here only if showAlreadyNewest already ran
                // while it was still missing. The reply may come on a network thread, and views
                // are touched on the UI thread only.
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVersionInfo = versionInfo;
                        if (mNeedShowCurrentDesc && isAdded()) {
                            showVersionInfo();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errCode, String errMsg) {

            }
        });
    }

    /**
     * Disables and hides the button and hides the tip. The notes are shown now if already loaded;
     * otherwise the pending version-info reply shows them.
     */
    private void showAlreadyNewest() {
        mTvUpgradeStart.setEnabled(false);
        mTvUpgradeStart.setText(R.string.already_newest_version);
        mTvUpgradeTip.setVisibility(View.GONE);
        if (mVersionInfo != null) {
            showVersionInfo();
        } else {
            mNeedShowCurrentDesc = true;
        }
        mTvUpgradeStart.setVisibility(View.GONE);
    }

    /**
     * The status string depends on whether the notice is empty. A positive publish time is shown
     * as a formatted date; zero or a negative value falls back to the build id from the app
     * options.
     */
    private void showVersionInfo() {
        if (mVersionInfo != null) {
            if (!TextUtils.isEmpty(mVersionInfo.getNotice())) {
                mTvUpgradeStatus.setText(R.string.upgrade_already_newest);
                mTvUpgradeDesc.setText(mVersionInfo.getNotice());
            } else {
                mTvUpgradeStatus.setText(R.string.upgrade_already_newest_no_desc);
                mTvUpgradeDesc.setText("");
            }
            if (mVersionInfo.getPublishTime() > 0) {
                mTvPublishTime.setText(getString(R.string.current_version_date, getFormatterYyyyMMdd().format(new Date(mVersionInfo.getPublishTime()))));
            } else {
                mTvPublishTime.setText("Build " + DiablobaseApp.getInstance().getOptions().getBuildId());
            }
        }
    }

    /**
     * 有新版本
     */
    private void showHasNewVersion(final UpgradeInfo upgradeInfo) {
        mTvUpgradeStatus.setText(R.string.upgrade_has_new_version);
        mTvUpgradeStart.setEnabled(true);
        mTvUpgradeDesc.setText(upgradeInfo.getPopDesc());
        // A zero publish time leaves the date label as it was.
        if (upgradeInfo.getPublishTime() != 0) {
            mTvPublishTime.setText(getString(R.string.current_version_date, getFormatterYyyyMMdd().format(new Date(upgradeInfo.getPublishTime()))));
        }
        mTvUpgradeStart.setVisibility(View.VISIBLE);
        // An already downloaded package turns the button into install; otherwise it starts a
        // download.
        if (upgradeInfo.isDownloaded()) {// 已经下载
            mTvUpgradeTip.setVisibility(View.VISIBLE);
            mTvUpgradeStart.setText(R.string.install_now);
            mTvUpgradeStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUserStart = true;
                    UpgradeFacade.startInstall(upgradeInfo, getPageName());
                }
            });
        } else {
            mTvUpgradeStart.setText(R.string.start_upgrade_now);
            mTvUpgradeTip.setVisibility(View.GONE);
            mTvUpgradeStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUserStart = true;
                    UpgradeFacade.startDownload(upgradeInfo, getPageName());
                    // The button is made unclickable while the download runs. Only the
                    // download-complete notification makes it clickable again.
                    mTvUpgradeStart.setText(R.string.starting_download);
                    mTvUpgradeStart.setClickable(false);
                }
            });

        }
    }

    /**
     * A null result and a result that is not a valid pop both lead to the already-newest state,
     * but only a non-null result is stored.
     */
    private void showUpgradeInfo(UpgradeInfo upgradeInfo) {
        if (upgradeInfo != null) {
            mUpgradeInfo = upgradeInfo;
            if (upgradeInfo.isValidPop()) {
                showHasNewVersion(mUpgradeInfo);
            } else {
                showAlreadyNewest();
            }
        } else {
            showAlreadyNewest();
        }
    }

    /**
     * A new formatter is made on each call. The pattern prints the month without padding and the
     * day with two digits.
     */
    public static SimpleDateFormat getFormatterYyyyMMdd() {
        return new SimpleDateFormat("yyyy-M-dd");
    }

    /**
     * Page name passed with startDownload and startInstall.
     */
    private String getPageName() {
        return "upgrade_info";
    }

    @Override
    public void onNotify(Notification msg) {
        super.onNotify(msg);
        if (TextUtils.equals("upgrade_download_progress_changed", msg.messageName)) {
            Bundle data = msg.bundleData;
            // Progress is shown only after the user started here, with data present and a known
            // upgrade whose isValidAfu is false.
            if (!mUserStart || data == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            float progress = BundleKey.getFloat(data, "upgrade_download_progress");
            String info_id = BundleKey.getString(data, "upgrade_id");
            // Matching upgrade_id against the build id ignores notifications from any other
            // download.
            if (TextUtils.equals(info_id, mUpgradeInfo.getBuildId())) {
                mTvUpgradeStart.setText(FileUtil.formatNumberInPercentTwoPd(progress));
            }
        } else if (TextUtils.equals("upgrade_download_complete", msg.messageName)) {
            Bundle bundleData = msg.bundleData;
            // Unlike prepare and progress, completion is handled even if the user never tapped the
            // button, such as a download started elsewhere.
            if (bundleData == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            String info_id = BundleKey.getString(bundleData, "upgrade_id");
            if (TextUtils.equals(info_id, mUpgradeInfo.getBuildId())) {
                mTvUpgradeStart.setText(R.string.install_now);
                mTvUpgradeStart.setClickable(true);
                // Replaces the download listener, so the next tap installs the stored upgrade
                // instead of downloading again.
                mTvUpgradeStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserStart = true;
                        UpgradeFacade.startInstall(mUpgradeInfo, getPageName());
                    }
                });
                // The tip appears only when the download finished without a tap on this screen.
                if (!mUserStart) {
                    mTvUpgradeTip.setVisibility(View.VISIBLE);
                }
            }
        } else if (TextUtils.equals("upgrade_download_prepare", msg.messageName)) {
            Bundle data = msg.bundleData;
            // Same gate as progress: user-started, data present, upgrade known and isValidAfu
            // false.
            if (!mUserStart || data == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            String info_id = BundleKey.getString(data, "upgrade_id");
            if (TextUtils.equals(info_id, mUpgradeInfo.getBuildId())) {
                mTvUpgradeStart.setText(R.string.starting_download);
                mTvUpgradeStart.setClickable(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 前台的三个
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_prepare", this);
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_progress_changed", this);
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_complete", this);
    }
}
