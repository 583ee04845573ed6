/*
 * Lets code observe a request together with its parsed answer, an NGResponse or a subclass such as
 * PagedResponse.
 */
package com.r2.diablo.arch.component.maso.core.interceptor;

import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.NGResponse;

/** Sees each gateway result with its request. */
public interface Interceptor {
    void handleResult(NGRequest request, NGResponse response);
}
