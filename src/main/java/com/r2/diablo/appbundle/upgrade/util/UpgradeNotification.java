/*
 * Drives a single notification for the upgrade download, and every state posts under the same id,
 * so each call replaces the one before. The constructor registers the low-importance channel,
 * which is needed from API 26 on, before anything is posted. showProgress is called repeatedly
 * while downloading, and then showComplete or showError ends the sequence. Every builder sets
 * onlyAlertOnce, so repeated progress updates do not sound again.
 */
package com.r2.diablo.appbundle.upgrade.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.r2.diablo.appbundle.upgrade.R;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.downloader.utils.FileUtil;

import java.io.File;

/**
 * The system notification of a download the user started: its progress, then a tap to install, or
 * its failure.
 */
public class UpgradeNotification {
    private static final String CHANNEL_ID = "upgrade";
    /**
     * Used by every notify and as the install PendingIntent's request code, so each state
     * overwrites the previous one.
     */
    private static final int NOTIFICATION_ID = 9910;

    private final Context mContext = EnvironmentSettings.getInstance().getApplication();
    private final NotificationManager mManager =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    public UpgradeNotification() {
        // Channels exist only from API 26; on older systems NotificationCompat ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= 26) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.upgrade_has_new_version), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private NotificationCompat.Builder builder(int icon, int title) {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID).setSmallIcon(icon)
                .setContentTitle(mContext.getString(title)).setOnlyAlertOnce(true);
    }

    public void showProgress(float percent) {
        // percent is on a 0–100 scale: 42.7 draws the bar at 42 of 100, because the cast
        // truncates, while the text is formatted from the unrounded value. Ongoing keeps the user
        // from swiping the notification away mid-download.
        mManager.notify(NOTIFICATION_ID, builder(android.R.drawable.stat_sys_download, R.string.starting_download)
                .setProgress(100, (int) percent, false).setContentText(FileUtil.formatNumberInPercentTwoPd(percent))
                .setOngoing(true).build());
    }

    public void showComplete(File apk) {
        // Recent Android versions require a mutability flag here; a tap opens the install intent
        // for the file, and autoCancel then removes the notification.
        PendingIntent install = PendingIntent.getActivity(mContext, NOTIFICATION_ID,
                UpgradeUtil.getInstallIntent(mContext, apk), PendingIntent.FLAG_IMMUTABLE);
        mManager.notify(NOTIFICATION_ID, builder(android.R.drawable.stat_sys_download_done, R.string.install_now)
                .setContentIntent(install).setAutoCancel(true).build());
    }

    public void showError() {
        // This replaces the ongoing progress notification, which would otherwise stay pinned;
        // autoCancel lets a tap dismiss it.
        mManager.notify(NOTIFICATION_ID, builder(android.R.drawable.stat_notify_error,
                R.string.upgrade_download_failed).setAutoCancel(true).build());
    }
}
