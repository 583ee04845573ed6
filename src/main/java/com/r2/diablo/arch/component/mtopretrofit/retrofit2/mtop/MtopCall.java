/*
 * Adapts one call to the Mtop SDK: it lazily builds a MtopRealCall from the request factory and
 * arguments, runs it either blocking (execute) or with a Callback (enqueue), and turns each
 * MtopResponse into a Response through the converter. Each instance runs once, and clone gives a
 * fresh one. Every run gets a random trace id and start time, which are reported with step and
 * error events to the optional MtopCallLogStat. Cancellation can arrive before or after the real
 * call exists, so the flag is checked again right before sending.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Converter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopCallLogStat;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Utils;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopCall<T> implements Call<T> {
    private final MtopRequestFactory requestFactory;
    private final Object[] args;
    private final MtopCallFactory callFactory;
    private final Converter<MtopResponse, T> responseConverter;
    private MtopCallLogStat mtopCallLogStat;

    /**
     * Volatile so cancel can be seen without taking the lock; it is checked just before the real
     * call is sent.
     */
    private volatile boolean canceled;
    @GuardedBy("this")
    @Nullable
    private MtopRealCall rawCall;
    /**
     * Kept so a call whose creation failed keeps failing with the same throwable on every later
     * attempt, instead of retrying createRawCall.
     */
    @GuardedBy("this")
    @Nullable
    private Throwable creationFailure;
    @GuardedBy("this")
    private boolean executed;

    /**
     * Reset on each execute or enqueue; the two-argument statStep also reads startTime.
     */
    private String traceId;
    private long startTime;


    public MtopCall(MtopRequestFactory requestFactory, Object[] args,
             MtopCallFactory callFactory, Converter<MtopResponse, T> responseConverter, MtopCallLogStat mtopCallLogStat) {
        this.requestFactory = requestFactory;
        this.args = args;
        this.callFactory = callFactory;
        this.responseConverter = responseConverter;
        this.mtopCallLogStat = mtopCallLogStat;
    }

    /**
     * callFactory is typed MtopCallFactory, so the instanceof check fails only when it is null,
     * and that case throws here.
     */
    private MtopRealCall createRawCall() {
        if (!(callFactory instanceof MtopCallFactory)) {
            throw new RuntimeException("callFactory should be instanceof MtopCallFactory!!");
        }
        return MtopRealCall.newRealCall(((MtopCallFactory) callFactory).mtop(), requestFactory, args);
    }

    @GuardedBy("this")
    private MtopRealCall getRawCall() throws IOException {
        MtopRealCall call = rawCall;
        if (call != null) return call;

        // Re-throw previous failures if this isn't the first attempt.
        Throwable failure = creationFailure;
        if (failure != null) {
            if (failure instanceof IOException) throw (IOException) failure;
            if (failure instanceof RuntimeException) throw (RuntimeException) failure;
            throw (Error) failure;
        }

        try {
            return rawCall = createRawCall();
        } catch (RuntimeException e) {
            Utils.throwIfFatal(e);
            creationFailure = e;
            throw e;
        }
    }

    private void statError(String traceId, String eagleEyeTraceId, String code, String msg, long startTime) {
        if (mtopCallLogStat != null) {
            mtopCallLogStat.statErr(requestFactory.getApiName(), traceId, eagleEyeTraceId, "mtop_response_err", code, msg, true, startTime);
        }
    }

    private void statStep(String step, String traceId, String eagleEyeTraceId, long time) {
        if (mtopCallLogStat != null) {
            mtopCallLogStat.statStep(requestFactory.getApiName(), traceId, eagleEyeTraceId, step, true, time);
        }
    }

    /**
     * The raw call is read under the lock but cancelled outside it; if it does not exist yet, the
     * canceled flag makes execute or enqueue cancel it once it is created.
     */
    public void cancel() {
        canceled = true;
        MtopRealCall call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
        statStep("mtop_cancel", traceId);
    }

    /**
     * Unlike execute, creation errors are not thrown: they are reported through
     * callback.onFailure, and the failure is remembered for any later request() call.
     */
    public void enqueue(final Callback<T> callback) {
        Objects.requireNonNull(callback, "callback == null");
        startTime = System.currentTimeMillis();
        traceId = UUID.randomUUID().toString();
        statStep("start", traceId);
        MtopRealCall call;
        Throwable failure;

        synchronized (this) {
            // One run per instance; a second enqueue or execute throws, so use clone to retry.
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;

            call = rawCall;
            failure = creationFailure;
            if (call == null && failure == null) {
                try {
                    call = rawCall = createRawCall();
                } catch (Throwable t) {
                    failure = t;
                    Utils.throwIfFatal(failure);
                    creationFailure = failure;
                }
            }
        }

        if (failure != null) {
            callback.onFailure(this, failure);
            return;
        }

        // A cancel that arrived before the raw call existed is applied now, before sending.
        if (canceled) {
            call.cancel();
        }
        statStep("pre_call", traceId, null, startTime);
        // Both Mtop error callbacks become an error Response passed to onResponse, not onFailure;
        // onFailure is kept for creation errors and for a converter that throws.
        call.enqueue(new IRemoteBaseListener() {
            @Override
            public void onError(int i, MtopResponse response, Object var) {
                Response<T> eResponse = Response.error(response);
                String eagleEyeTraceId = null;
                // The Mtop stat may be absent, in which case the error event carries no
                // eagleEyeTraceId.
                if (response.getMtopStat() != null) {
                    eagleEyeTraceId = response.getMtopStat().eagleEyeTraceId;
                }
                statError(traceId, eagleEyeTraceId, eResponse.getErrorCode(), eResponse.getErrorMsg(), startTime);
                callback.onResponse(MtopCall.this, eResponse);
            }

            @Override
            public void onSuccess(int i, MtopResponse response, BaseOutDo var2, Object var3) {
                Response<T> eResponse;
                try {
                    eResponse = parseResponse(response);
                } catch (Throwable t) {
                    Utils.throwIfFatal(t);
                    callFailure(t);
                    return;
                }
                try {
                    String eagleEyeTraceId = null;
                    if (response.getMtopStat() != null) {
                        eagleEyeTraceId = response.getMtopStat().eagleEyeTraceId;
                    }
                    statStep("mtop_response", traceId, eagleEyeTraceId, startTime);
                    // Exceptions thrown by the callback itself are printed rather than turned into
                    // onFailure, so one answer never yields two callbacks.
                    callback.onResponse(MtopCall.this, eResponse);
                } catch (Throwable t) {
                    Utils.throwIfFatal(t);
                    t.printStackTrace(); // TODO this is not great
                }
            }

            @Override
            public void onSystemError(int i, MtopResponse response, Object var) {
                Response<T> eResponse = Response.error(response);
                String eagleEyeTraceId = null;
                if (response.getMtopStat() != null) {
                    eagleEyeTraceId = response.getMtopStat().eagleEyeTraceId;
                }
                statError(traceId, eagleEyeTraceId, eResponse.getErrorCode(), eResponse.getErrorMsg(), startTime);
                callback.onResponse(MtopCall.this, eResponse);
            }

            private void callFailure(Throwable e) {
                try {
                    // Reports a fixed code of "-1" together with the exception message.
                    statError(traceId, null, "-1", e.getMessage(), startTime);
                    callback.onFailure(MtopCall.this, e);
                } catch (Throwable t) {
                    Utils.throwIfFatal(t);
                    t.printStackTrace(); // TODO this is not great
                }
            }

        });
    }

    /**
     * Blocking variant: creation failures propagate as exceptions from getRawCall, and the API
     * result is logged as a step on success, or otherwise as an error with the server ret code and
     * message.
     */
    public Response<T> execute() throws IOException {
        startTime = System.currentTimeMillis();
        traceId = UUID.randomUUID().toString();
        statStep("start", traceId);
        MtopRealCall call;
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
            call = getRawCall();
        }
        if (canceled) {
            call.cancel();
        }
        statStep("pre_call", traceId, null, startTime);
        MtopResponse response = call.execute();
        String eagleEyeTraceId = null;
        if (response.getMtopStat() != null) {
            eagleEyeTraceId = response.getMtopStat().eagleEyeTraceId;
        }
        if (response.isApiSuccess()) {
            statStep("mtop_response", traceId, eagleEyeTraceId, startTime);
        } else {
            statError(traceId, eagleEyeTraceId, response.getRetCode(), response.getRetMsg(), startTime);
        }
        return parseResponse(response);
    }

    /**
     * The volatile flag answers without locking; otherwise the underlying MtopBusiness is asked
     * whether its task was cancelled.
     */
    public boolean isCanceled() {
        if (canceled) {
            return true;
        }
        synchronized (this) {
            return rawCall != null && rawCall.isCanceled();
        }
    }

    public synchronized boolean isExecuted() {
        return executed;
    }

    /**
     * Failed API results become an error Response without touching the converter; only successful
     * ones are converted into a body of type T.
     */
    public Response<T> parseResponse(MtopResponse response) throws IOException {

        if (!response.isApiSuccess()) {
            Response<T> errRsp = Response.error(response);
            return errRsp;
        }

        T body = responseConverter.convert(response);
        return Response.create(response, body);
    }

    /**
     * Builds the raw call if needed, which is why it is synchronized like the other users of
     * rawCall; an IOException is wrapped in a RuntimeException.
     */
    public synchronized MtopBusiness request() {
        try {
            return getRawCall().request();
        } catch (IOException e) {
            throw new RuntimeException("Unable to create request.", e);
        }
    }

    /**
     * Unlike the four-argument form, this passes no eagleEyeTraceId, uses the startTime field and
     * passes false where that form passes true.
     */
    private void statStep(String step, String traceId) {
        if (mtopCallLogStat != null) {
            mtopCallLogStat.statStep(requestFactory.getApiName(), traceId, null, step, false, startTime);
        }
    }

    /**
     * Shares the factory, arguments, converter and stat logger but starts with fresh state, so the
     * clone can run even after this call has run.
     */
    @Override
    public MtopCall<T> clone() {
        return new MtopCall<>(requestFactory, args, callFactory, responseConverter, mtopCallLogStat);
    }

}
