/*
 * Reports a call's outcome together with the call: the converted answer, or an NGState on failure.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import com.r2.diablo.arch.component.maso.core.base.model.NGState;

/** The result of an asynchronous call. */
public interface NGCallback<T> {
    void onResponse(NGMagaHttpCall<T> call, T response);

    void onFailure(NGMagaHttpCall<T> call, NGState state);
}
