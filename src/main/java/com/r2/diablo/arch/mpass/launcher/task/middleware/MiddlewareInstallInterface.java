/*
 * Implements SplitConfiguration.IInstallInterface: the installer inflates installLayout and hands
 * the view to onViewCreated, which caches the progress, state and retry views, and later drives
 * them through setProgress, setInstallState and onInstallError. cancelViewId and retryViewId
 * report the ids of the cancel and retry views. onViewCreated must come first, as the other
 * methods use the cached views with no null checks.
 */
package com.r2.diablo.arch.mpass.launcher.task.middleware;

import android.view.View;
import android.widget.TextView;

import com.r2.diablo.arch.mpass.launcher.R;
import com.r2.diablo.middleware.core.SplitConfiguration;

/**
 * The split install dialog's face: a CircleProgressView with the percentage downloaded, the state,
 * a retry button shown after a failure, and cancel.
 */
public class MiddlewareInstallInterface implements SplitConfiguration.IInstallInterface {
    private CircleProgressView progressView;
    private TextView stateView;
    private View retryView;

    @Override
    public int installLayout() {
        return R.layout.split_install_dialog;
    }

    @Override
    public void onViewCreated(View view) {
        progressView = view.findViewById(R.id.split_install_progress);
        // Max 100 makes the progress read as a percentage, e.g. setProgress(40) fills 40% of the
        // circle.
        progressView.setMax(100);
        stateView = view.findViewById(R.id.split_install_state);
        retryView = view.findViewById(R.id.split_install_retry_button);
    }

    @Override
    public int cancelViewId() {
        return R.id.split_install_cancel_button;
    }

    @Override
    public int retryViewId() {
        return R.id.split_install_retry_button;
    }

    @Override
    public void setTotalDownloadSize(long totalSize) {
    }

    @Override
    public void setInstallState(String modules, SplitConfiguration.InstallState state) {
        // Every state change hides the retry button again, so it stays visible only between an
        // error and the next state.
        retryView.setVisibility(View.GONE);
        stateView.setText(state.name());
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
    }

    @Override
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onInstallError(String modules, String error) {
        stateView.setText(error);
        retryView.setVisibility(View.VISIBLE);
    }
}
