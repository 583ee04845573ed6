package com.r2.diablo.middleware.core;

import android.app.Activity;

/**
 * Asks the user to confirm a large split download (extra "totalBytesToDownload"); the answer is
 * the activity's result: RESULT_OK to download, RESULT_CANCELED not to.
 */
public abstract class ObtainUserConfirmationDialog extends Activity {
    public static final String KEY_TOTAL_BYTES = "totalBytesToDownload";

    protected boolean checkInternParametersIllegal() {
        return getRealTotalBytesNeedToDownload() <= 0;
    }

    protected long getRealTotalBytesNeedToDownload() {
        return getIntent().getLongExtra(KEY_TOTAL_BYTES, 0);
    }

    protected void onUserConfirm() {
        setResult(RESULT_OK);
        finish();
    }

    protected void onUserCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
