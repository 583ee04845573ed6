/*
 * Immutable pair of the Downloader, which AabFramework uses to fetch split info, and the
 * IInstallInterface class that presents install progress.
 */
package com.r2.diablo.middleware.core;

import android.view.View;

import com.r2.diablo.middleware.core.splitdownload.Downloader;

/**
 * How splits are fetched (the downloader) and how the install dialog looks (the install
 * interface, made with its no-argument constructor).
 */
public final class SplitConfiguration {
    private final Downloader downloader;
    private final Class<? extends IInstallInterface> installInterface;

    public SplitConfiguration(Downloader downloader, Class<? extends IInstallInterface> installInterface) {
        this.downloader = downloader;
        this.installInterface = installInterface;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public Class<? extends IInstallInterface> getInstallInterface() {
        return installInterface;
    }

    /**
     * States reported to setInstallState together with the module names they apply to.
     */
    public enum InstallState {
        PENDING, DOWNLOADING, DOWNLOADED, INSTALLING, INSTALLED
    }

    /**
     * Binds the install dialog: installLayout is its layout resource and cancelViewId and
     * retryViewId identify its cancel and retry views. The other methods receive size, state,
     * progress and error updates.
     */
    public interface IInstallInterface {
        int installLayout();

        void onViewCreated(View view);

        int cancelViewId();

        int retryViewId();

        void setTotalDownloadSize(long totalSize);

        void setInstallState(String modules, InstallState state);

        void setDownloadedSize(long downloadedSize);

        void setProgress(int progress);

        void onInstallError(String modules, String error);
    }
}
