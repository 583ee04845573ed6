/*
 * Adapts Play Core's single onStateUpdate callback into one hook per SplitInstallSessionStatus.
 * The default hooks only log, except the confirmation hook, which is empty. Subclasses override
 * the hooks they need. An optional session id set through setSessionId makes the listener ignore
 * updates from other sessions.
 */
package com.r2.diablo.middleware.installer;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.r2.diablo.middleware.core.common.SplitLog;

public abstract class StateUpdateListener implements OnStateUpdate ,SplitInstallStateUpdatedListener {
    private static final String TAG = "StateUpdateListener";
    /**
     * 0 means no filter; any other value limits dispatch to that session.
     */
    private int sessionId=0;

    public StateUpdateListener() {
    }


    @Override
    public void onCanceled(SplitInstallSessionState state) {
        SplitLog.i(TAG,"onCanceled");
    }

    @Override
    public void onCanceling(SplitInstallSessionState state) {
        SplitLog.i(TAG,"onCanceling");
    }

    @Override
    public void onDownloaded(SplitInstallSessionState state) {
        SplitLog.i(TAG,"onDownloaded");
    }

    @Override
    public void onDownloading(SplitInstallSessionState state) {
        // The null check guards only the log line.
        if(state!=null) {
            SplitLog.i(TAG, "onDownloading-" + state);
        }
    }

    @Override
    public void onFailed(SplitInstallSessionState state) {
        if(state!=null) {
            SplitLog.i(TAG, "onFailed-" + state);
        }
    }

    @Override
    public void onInstalled(SplitInstallSessionState state) {
        SplitLog.i(TAG,"onInstalled");
    }

    @Override
    public void onInstalling(SplitInstallSessionState state) {
        SplitLog.i(TAG,"onInstalling");
    }

    @Override
    public void onPending(SplitInstallSessionState state) {
        if(state!=null){
        SplitLog.i(TAG,"onPending-"+state);}
    }

    /**
     * Empty by default, so a confirmation request does nothing unless a subclass overrides this
     * hook.
     */
    @Override
    public void onRequiresUserConfirmation(SplitInstallSessionState state) {

    }

    /**
     * Must be called with a non-zero id to enable filtering; calling it with 0 turns the filter
     * off again.
     */
    public void setSessionId(int sessionId) {
        SplitLog.d(TAG,"observe task id is:"+sessionId);
        this.sessionId = sessionId;
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
        // With sessionId 5, an update from session 7 is dropped before any hook runs; with
        // sessionId 0, every update is dispatched.
        if (sessionId!=0 && splitInstallSessionState.sessionId()!=sessionId){
            return;
        }

        // Unknown statuses call no hook. REQUIRES_USER_CONFIRMATION calls a hook that is empty
        // here.
        switch (splitInstallSessionState.status()) {
            case SplitInstallSessionStatus.PENDING:
                onPending(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.DOWNLOADING:
                onDownloading(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.DOWNLOADED:
                onDownloaded(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.INSTALLING:
                onInstalling(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.INSTALLED:
                onInstalled(splitInstallSessionState);
                // INSTALLED and FAILED return instead of breaking; both end the method, since
                // nothing follows the switch.
                return;
            case SplitInstallSessionStatus.FAILED:
                onFailed(splitInstallSessionState);
                return;
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                onRequiresUserConfirmation(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.CANCELED:
                onCanceled(splitInstallSessionState);
                break;
            case SplitInstallSessionStatus.CANCELING:
                onCanceling(splitInstallSessionState);
                break;
            default:
                break;
        }

    }
}
