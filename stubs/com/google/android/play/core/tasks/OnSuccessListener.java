// Stand-in for Play Core's split install API (com.google.android.play.core, not served by any
// registry): the called members only.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
