/*
 * Contract for a cancellable, cloneable request that runs synchronously through execute or
 * asynchronously through enqueue, and exposes its MtopBusiness.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

import com.taobao.tao.remotebusiness.MtopBusiness;

import java.io.IOException;

public interface Call<T> extends Cloneable {
    void cancel();

    Call<T> clone();

    void enqueue(Callback<T> callback);

    Response<T> execute() throws IOException;

    boolean isCanceled();

    boolean isExecuted();

    MtopBusiness request();
}
