/*
 * Base class for failures of a submitted install request. onFailure maps the exception to a code
 * and passes it to the subclass's onFailed with fromSubmit true. checkForActiveDownloadsOnComplete
 * is left for subclasses to implement.
 */
package com.r2.diablo.middleware.installer;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.tasks.OnFailureListener;

/**
 * Turns a refused install request into onFailed(code, message, true).
 */
public abstract class DefaultInstallFailureListener implements OnFailureListener {
    protected final SplitInstallManager installManager;

    public DefaultInstallFailureListener(SplitInstallManager installManager) {
        this.installManager = installManager;
    }

    @Override
    public void onFailure(Exception e) {
        // Play Core's SplitInstallException keeps its own error code, and any other exception
        // becomes -100. A null message is passed on as "null".
        int code = e instanceof SplitInstallException ? ((SplitInstallException) e).getErrorCode() : -100;
        onFailed(code, String.valueOf(e.getMessage()), true);
    }

    public abstract void checkForActiveDownloadsOnComplete();

    public abstract void onFailed(int code, String msg, boolean fromSubmit);
}
