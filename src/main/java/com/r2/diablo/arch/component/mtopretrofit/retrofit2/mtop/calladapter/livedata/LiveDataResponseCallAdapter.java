/*
 * Adapts a Call into LiveData that starts the request the first time an observer makes it active
 * and publishes the resulting Response. A failure is turned into an error Response with code "-1"
 * and the throwable's message, so observers always receive a Response value. The request is made
 * at most once per LiveData object.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata;

import androidx.lifecycle.LiveData;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.CallAdapter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveDataResponseCallAdapter<T> implements CallAdapter<T, LiveData<Response<T>>> {

    private Type mResponseType;

    public LiveDataResponseCallAdapter(final Type responseType) {
        this.mResponseType = responseType;
    }

    @Override
    public Type responseType() {
        return mResponseType;
    }

    @Override
    public LiveData<Response<T>> adapt(final Call<T> call) {
        return new MtopLiveData<T>(call);
    }

    public static class MtopLiveData<T> extends LiveData<Response<T>> {
        /**
         * Flips to true on the first activation and never back, marking that the call has been
         * enqueued.
         */
        private AtomicBoolean stared = new AtomicBoolean(false);
        private final Call<T> call;
        public MtopLiveData(final Call<T> call) {
            this.call = call;
        }

        @Override
        public void onActive() {
            super.onActive();
            // compareAndSet lets only the first activation enqueue, so observers leaving and
            // returning do not resend the request; later observers get the last posted value
            // instead.
            if (stared.compareAndSet(false, true)) {
                call.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, final Response<T> response) {
                        // postValue is used because the callback may run off the main thread;
                        // LiveData delivers the value on the main thread.
                        postValue(response);
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {
                        postValue(Response.<T>error("-1",t.getMessage()));
                    }
                });
            }
        }
    }
}
