/*
 * Reports split loading as success, with an AabApplication that may be null, or as failure with a
 * message.
 */
package com.r2.diablo.middleware.core;

import androidx.annotation.Nullable;

public interface AabModulesLoadCallBack {
    void onSuccess(@Nullable AabApplication application);

    void onFailed(String msg);
}
