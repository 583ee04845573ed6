// Stand-in for Play Core's split install service (com.google.android.play.core, not served by any
// registry). A session looks up the requested splits in the app's split info, has the app's split
// downloader fetch their APKs into <files>/splits, checks each download is an APK (a zip) and
// installs it under <name>.apk, reporting pending, downloading (bytes), downloaded, installing,
// installed, failed or canceled to the listeners on the main thread. A download larger than the
// downloader's mobile-data threshold, off Wi-Fi, first requires the user's confirmation (the app's
// DefaultObtainUserConfirmationDialog, which answers by broadcast).
package com.google.android.play.core.splitinstall;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;
import androidx.core.content.ContextCompat;

import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.DefaultObtainUserConfirmationDialog;
import com.r2.diablo.middleware.core.ObtainUserConfirmationDialog;
import com.r2.diablo.middleware.core.splitdownload.DownloadCallback;
import com.r2.diablo.middleware.core.splitdownload.DownloadRequest;
import com.r2.diablo.middleware.core.splitdownload.Downloader;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo;
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

/**
 * Runs each session on the app's own downloader instead of the Play Store, so some results differ
 * from Play Core. Every downloader error is reported as NETWORK_ERROR, whatever the downloader's
 * own code. INVALID_APK takes -100, the value Play Core gives INTERNAL_ERROR. getInstalledModules
 * counts a module as installed once <name>.apk sits in the splits folder, while Play Core reports
 * the splits the app is installed with.
 */
final class SplitInstallService implements SplitInstallManager {
    static final int MODULE_UNAVAILABLE = -2;
    static final int NETWORK_ERROR = -6;
    static final int INVALID_APK = -100;

    private final Context context;
    private final List<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sessionIds = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    SplitInstallService(Context context) {
        this.context = context;
    }

    private File splitDir() {
        File dir = new File(context.getFilesDir(), "splits");
        dir.mkdirs();
        return dir;
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Set<String> getInstalledModules() {
        Set<String> names = new HashSet<>();
        String[] files = splitDir().list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(".apk")) names.add(file.substring(0, file.length() - 4));
            }
        }
        return names;
    }

    @Override
    public Task<Void> cancelInstall(int sessionId) {
        Downloader downloader = AabFramework.instance().getSplitConfiguration().getDownloader();
        downloader.cancelDownloadSync(sessionId);
        return Task.success(null);
    }

    @Override
    public Task<Integer> startInstall(SplitInstallRequest request) {
        final List<String> modules = request.getModuleNames();
        Collection<SplitInfo> infos = SplitInfoManagerService.getInstance().getSplitInfos(context, modules);
        if (infos.size() < modules.size()) {
            return Task.failure(new SplitInstallException(MODULE_UNAVAILABLE, "unknown split in " + modules));
        }
        final int sessionId = sessionIds.incrementAndGet();
        final List<DownloadRequest> requests = new ArrayList<>();
        long total = 0;
        for (SplitInfo info : infos) {
            total += info.getSize();
            requests.add(new DownloadRequest(info.getUrl(), splitDir().getPath(), info.getSplitName() + ".download",
                    info.getSplitName(), info.getSize()));
        }
        final long totalBytes = total;
        report(sessionId, SplitInstallSessionStatus.PENDING, 0, 0, totalBytes, modules);
        Downloader downloader = AabFramework.instance().getSplitConfiguration().getDownloader();
        if (totalBytes > downloader.getDownloadSizeThresholdWhenUsingMobileData() && !onWifi()) {
            askUser(sessionId, requests, totalBytes, modules);
        } else {
            download(sessionId, requests, totalBytes, modules);
        }
        return Task.success(sessionId);
    }

    private boolean onWifi() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void askUser(final int sessionId, final List<DownloadRequest> requests, final long totalBytes, final List<String> modules) {
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra(ObtainUserConfirmationDialog.KEY_SESSION_ID, 0) != sessionId) return;
                context.unregisterReceiver(this);
                if (intent.getBooleanExtra(ObtainUserConfirmationDialog.KEY_CONFIRMED, false)) {
                    download(sessionId, requests, totalBytes, modules);
                } else {
                    report(sessionId, SplitInstallSessionStatus.CANCELED, 0, 0, totalBytes, modules);
                }
            }
        }, new IntentFilter(ObtainUserConfirmationDialog.ACTION_USER_CONFIRMATION), ContextCompat.RECEIVER_NOT_EXPORTED);
        Intent ask = new Intent(context, DefaultObtainUserConfirmationDialog.class)
                .putExtra(ObtainUserConfirmationDialog.KEY_SESSION_ID, sessionId)
                .putExtra(ObtainUserConfirmationDialog.KEY_TOTAL_BYTES, totalBytes);
        PendingIntent pending = PendingIntent.getActivity(context, sessionId, ask,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        main.post(() -> {
            SplitInstallSessionState state = new SplitInstallSessionState(sessionId,
                    SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION, 0, 0, totalBytes, modules, pending);
            for (SplitInstallStateUpdatedListener listener : listeners) listener.onStateUpdate(state);
        });
    }

    private void download(final int sessionId, final List<DownloadRequest> requests, final long totalBytes, final List<String> modules) {
        AabFramework.instance().getSplitConfiguration().getDownloader().startDownload(sessionId, requests, new DownloadCallback() {
            @Override
            public void onStart() {
                report(sessionId, SplitInstallSessionStatus.DOWNLOADING, 0, 0, totalBytes, modules);
            }

            @Override
            public void onProgress(long currentSize) {
                report(sessionId, SplitInstallSessionStatus.DOWNLOADING, 0, currentSize, totalBytes, modules);
            }

            @Override
            public void onCompleted() {
                report(sessionId, SplitInstallSessionStatus.DOWNLOADED, 0, totalBytes, totalBytes, modules);
                install(sessionId, requests, totalBytes, modules);
            }

            @Override
            public void onCanceled() {
                report(sessionId, SplitInstallSessionStatus.CANCELED, 0, 0, totalBytes, modules);
            }

            @Override
            public void onError(int errorCode, String reason) {
                report(sessionId, SplitInstallSessionStatus.FAILED, NETWORK_ERROR, 0, totalBytes, modules);
            }
        });
    }

    private void install(int sessionId, List<DownloadRequest> requests, long totalBytes, List<String> modules) {
        report(sessionId, SplitInstallSessionStatus.INSTALLING, 0, totalBytes, totalBytes, modules);
        for (DownloadRequest request : requests) {
            File download = new File(request.getFileDir(), request.getFileName());
            try (ZipFile ignored = new ZipFile(download)) {
                if (!download.renameTo(new File(request.getFileDir(), request.getModuleName() + ".apk"))) {
                    throw new java.io.IOException("can not install " + download);
                }
            } catch (Exception e) {
                download.delete();
                report(sessionId, SplitInstallSessionStatus.FAILED, INVALID_APK, totalBytes, totalBytes, modules);
                return;
            }
        }
        report(sessionId, SplitInstallSessionStatus.INSTALLED, 0, totalBytes, totalBytes, modules);
    }

    private void report(int sessionId, int status, int errorCode, long bytes, long total, List<String> modules) {
        final SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, errorCode, bytes, total, modules, null);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SplitInstallStateUpdatedListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }
}
