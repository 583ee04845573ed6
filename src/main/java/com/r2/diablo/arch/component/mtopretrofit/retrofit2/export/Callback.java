/*
 * Receives the outcome of an enqueued Call: either a thrown error or a Response.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

public interface Callback<T> {
    void onFailure(Call<T> call, Throwable e);

    void onResponse(Call<T> call, Response<T> response);
}
