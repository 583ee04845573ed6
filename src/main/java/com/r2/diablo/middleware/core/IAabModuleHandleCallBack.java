/*
 * Reports the handling of a split: a result Bundle on success, or a code and a message on failure.
 */
package com.r2.diablo.middleware.core;

import android.os.Bundle;

public interface IAabModuleHandleCallBack {
    void onSuccess(Bundle result);

    void onFailed(int code, String msg);
}
