/*
 * The content view of the upgrade prompt: it shows the version and description from an UpgradeInfo
 * and moves one action button through download and install. setUpgradeInfo chooses an install or a
 * download click handler, depending on whether the package is already downloaded. While attached
 * to a window, the view listens for three framework notifications. It updates the button only for
 * messages whose upgrade id equals the info's build id, and it ignores all of them when isValidAfu
 * is true. mUserStart records that the user tapped the button, and that gates the progress and
 * prepare updates.
 */
package com.r2.diablo.appbundle.upgrade.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.r2.diablo.appbundle.upgrade.R;
import com.r2.diablo.appbundle.upgrade.UpgradeFacade;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.INotify;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.base.downloader.utils.FileUtil;

public class UpgradeDialogView extends FrameLayout implements INotify {

    private TextView mTvUpgradeTitle;
    private TextView mTvUpgradeVersion;
    private TextView mTvUpgradeDesc;
    private TextView mTvUpgradeStart;
    private TextView mTvUpgradeTip;
    private View mIvClose;

    private OnUpgradeActionListener mUpgradeActionListener;

    private UpgradeInfo mUpgradeInfo;

    /**
     * Set to true only inside click handlers and never reset.
     */
    private boolean mUserStart;


    public UpgradeDialogView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns "tc" while the close control is visible and "qztc" after hideClose; the value is
     * passed to UpgradeFacade as the scene.
     */
    private String getScene() {
        return mIvClose.getVisibility() == VISIBLE ? "tc" : "qztc";
    }

    /**
     * 隐藏关闭按钮, 适用于强制升级的情况
     */
    public void hideClose() {
        if (mIvClose != null) {
            mIvClose.setVisibility(GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow means a detached view
        // receives no notifications and does not stay registered.
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_prepare", this);
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_progress_changed", this);
        FrameworkFacade.getInstance().getEnvironment().registerNotification("upgrade_download_complete", this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_prepare", this);
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_progress_changed", this);
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("upgrade_download_complete", this);
    }

    @Override
    public void onNotify(Notification notification) {
        if (TextUtils.equals("upgrade_download_progress_changed", notification.messageName)) {
            Bundle data = notification.bundleData;
            // Progress is ignored until the user has started the download from this view.
            if (!mUserStart || data == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            float progress = BundleKey.getFloat(data, "upgrade_download_progress");
            String upgradeId = BundleKey.getString(data, "upgrade_id");
            if (TextUtils.equals(upgradeId, mUpgradeInfo.getBuildId())) {
                mTvUpgradeStart.setText(FileUtil.formatNumberInPercentTwoPd(progress));
            }
        } else if (TextUtils.equals("upgrade_download_complete", notification.messageName)) {
            Bundle data = notification.bundleData;
            // No mUserStart check here, so a download that finishes without a tap still switches
            // the button to install.
            if (data == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            String upgradeId = BundleKey.getString(data, "upgrade_id");
            if (TextUtils.equals(upgradeId, mUpgradeInfo.getBuildId())) {
                mTvUpgradeStart.setText(R.string.install_now);
                // Re-enables the button that the download click or the prepare notification
                // disabled.
                mTvUpgradeStart.setClickable(true);
                mTvUpgradeStart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserStart = true;
                        UpgradeFacade.startInstall(mUpgradeInfo, getScene());
                        if (mUpgradeActionListener != null) {
                            mUpgradeActionListener.confirm(1);
                        }
                    }
                });
                // The tip appears whenever install is offered without a tap in this view, matching
                // the downloaded branch of setUpgradeInfo.
                if (!mUserStart) {
                    mTvUpgradeTip.setVisibility(VISIBLE);
                }
            }
        } else if (TextUtils.equals("upgrade_download_prepare", notification.messageName)) {
            Bundle data = notification.bundleData;
            if (!mUserStart || data == null || mUpgradeInfo == null || mUpgradeInfo.isValidAfu()) {
                return;
            }
            String upgradeId = BundleKey.getString(data, "upgrade_id");
            if (TextUtils.equals(upgradeId, mUpgradeInfo.getBuildId())) {
                // Disables the button so a second tap cannot start another download while one is
                // being prepared.
                mTvUpgradeStart.setText(R.string.starting_download);
                mTvUpgradeStart.setClickable(false);
            }
        }
    }

    public void setUpgradeActionListener(OnUpgradeActionListener listener) {
        this.mUpgradeActionListener = listener;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_upgrade_dialog_content, this);
        mTvUpgradeTitle = (TextView) findViewById(R.id.tv_upgrade_title);
        mTvUpgradeVersion = (TextView) findViewById(R.id.tv_upgrade_version);

        mTvUpgradeDesc = (TextView) findViewById(R.id.tv_upgrade_desc);

        mTvUpgradeStart = (TextView) findViewById(R.id.tv_upgrade_start);
        mTvUpgradeTip = (TextView) findViewById(R.id.tv_upgrade_tip);
        mIvClose = findViewById(R.id.iv_upgrade_close);
        // The close click only tells the listener; the view does not dismiss anything itself.
        mIvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUpgradeActionListener != null) {
                    mUpgradeActionListener.close();
                }
            }
        });
    }

    public void setUpgradeInfo(final UpgradeInfo info) {
        mUpgradeInfo = info;
        // Shows, for example, "v2.3.0" for version name "2.3.0".
        mTvUpgradeVersion.setText("v" + info.getVersionName());
        mTvUpgradeDesc.setText(info.getPopDesc());
        // A package already downloaded goes straight to install and reports confirm(1); otherwise
        // the button starts a download and reports confirm(0).
        if (info.isDownloaded()) {
            mTvUpgradeTip.setVisibility(VISIBLE);
            mTvUpgradeStart.setText(R.string.install_now);
            mTvUpgradeStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserStart = true;
                    UpgradeFacade.startInstall(info, getScene());
                    if (mUpgradeActionListener != null) {
                        mUpgradeActionListener.confirm(1);
                    }
                }
            });
        } else {
            mTvUpgradeStart.setText(R.string.start_upgrade_now);
            mTvUpgradeTip.setVisibility(GONE);
            mTvUpgradeStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserStart = true;
                    UpgradeFacade.startDownload(info, getScene());
                    // The button is updated right away, without waiting for the prepare
                    // notification, and made unclickable to block duplicate download starts.
                    mTvUpgradeStart.setText(R.string.starting_download);
                    mTvUpgradeStart.setClickable(false);
                    if (mUpgradeActionListener != null) {
                        mUpgradeActionListener.confirm(0);
                    }
                }
            });
        }
        updateHeader(info);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 首次布局回调后即移除监听
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });
    }

    private void updateHeader(UpgradeInfo info) {
    }


    /**
     * confirm receives 0 after a download start and 1 after an install start; close comes only
     * from the close control.
     */
    public interface OnUpgradeActionListener {
        void confirm(int type);

        void close();
    }
}
