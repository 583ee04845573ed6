/*
 * Receives a Play Core split install session state through one method per session status, from
 * pending through installed, failed or canceled.
 */
package com.r2.diablo.middleware.installer;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

public interface OnStateUpdate {
    void onPending(SplitInstallSessionState state);

    void onDownloading(SplitInstallSessionState state);

    void onDownloaded(SplitInstallSessionState state);

    void onInstalling(SplitInstallSessionState state);

    void onInstalled(SplitInstallSessionState state);

    /**
     * Failure gets the whole state, so its error code can be read from it.
     */
    void onFailed(SplitInstallSessionState state);

    void onCanceling(SplitInstallSessionState state);

    void onCanceled(SplitInstallSessionState state);

    void onRequiresUserConfirmation(SplitInstallSessionState state);
}
