/*
 * Callback pair for a BundleCall: onResponse delivers a BundleResponse, and onFailure delivers a
 * non-null Throwable.
 */
package com.r2.diablo.appbundle;

import androidx.annotation.NonNull;

public interface BundleCallBack<T> {

    void onResponse(BundleCall<T> call, BundleResponse<T> response);

    void onFailure(BundleCall<T> call, @NonNull Throwable t);

}
