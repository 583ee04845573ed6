/*
 * Subclasses show the prompt and call onUserConfirm or onUserCancel. Each sends the answer as a
 * broadcast, sets the matching result and finishes the activity.
 */
package com.r2.diablo.middleware.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the user to confirm a large split download (extras "totalBytesToDownload", "sessionId"); the
 * answer goes to the split install service as the broadcast ACTION_USER_CONFIRMATION ("sessionId",
 * "confirmed") and is the activity's result: RESULT_OK to download, RESULT_CANCELED not to.
 */
public abstract class ObtainUserConfirmationDialog extends Activity {
    public static final String KEY_TOTAL_BYTES = "totalBytesToDownload";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_CONFIRMED = "confirmed";
    public static final String ACTION_USER_CONFIRMATION = "com.r2.diablo.middleware.core.USER_CONFIRMATION";

    protected boolean checkInternParametersIllegal() {
        // A zero or negative size counts as illegal, and a missing extra reads as 0, so it is
        // illegal too.
        return getRealTotalBytesNeedToDownload() <= 0;
    }

    protected long getRealTotalBytesNeedToDownload() {
        return getIntent().getLongExtra(KEY_TOTAL_BYTES, 0);
    }

    protected void onUserConfirm() {
        answer(true);
        setResult(RESULT_OK);
        finish();
    }

    protected void onUserCancel() {
        answer(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void answer(boolean confirmed) {
        // setPackage limits the broadcast to this app's own receivers. A missing session id extra
        // is sent as 0.
        sendBroadcast(new Intent(ACTION_USER_CONFIRMATION).setPackage(getPackageName())
                .putExtra(KEY_SESSION_ID, getIntent().getIntExtra(KEY_SESSION_ID, 0))
                .putExtra(KEY_CONFIRMED, confirmed));
    }
}
