/*
 * Wraps an MtopResponse together with its deserialized body and error fields. Successful results
 * come from create and failures from either error overload. The overload taking strings has no raw
 * response, so each accessor that checks for one falls back to a fixed default.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public final class Response<T> {

    public static final String ERR_CODE_EXP = "0AEC10000#ANDROID_SYS_EXPTION";

    private String detailErrorCode;
    private String errorCode;
    private String errorMsg;

    private final String apiName;
    private final MtopResponse rawResponse;
    @Nullable
    private final T data;


    private Response(final MtopResponse rawResponse, @Nullable final T data) {
        this.rawResponse = rawResponse;
        this.data = data;
        this.apiName = rawResponse != null ? rawResponse.getApi() : null;
    }

    /**
     * success response
     */
    public static <T> Response<T> create(final MtopResponse rawResponse, final T data) {
        return new Response<>(rawResponse, data);
    }

    /**
     * error response
     */
    public static <T> Response<T> error(final MtopResponse rawResponse) {
        Response<T> response = new Response<>(rawResponse, null);
        response.errorCode = rawResponse.getRetCode();
        response.detailErrorCode = rawResponse.getMappingCode() + "#" + rawResponse.getRetCode();
        response.errorMsg = rawResponse.getRetMsg();
        return response;
    }

    /**
     * Builds a failure with no raw response, so code() gives -1, headers() null, isSuccessful()
     * false and retCode() "ANDROID_SYS_EXPTION". detailErrorCode stays null.
     */
    public static <T> Response<T> error(final String errorCode, final String errorMsg) {
        Response<T> response = new Response<>(null, null);
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return response;
    }

    public int code() {
        if (rawResponse != null) {
            return rawResponse.getResponseCode();
        }
        return -1;
    }

    public Map<String, List<String>> headers() {
        if (rawResponse != null) {
            return rawResponse.getHeaderFields();
        }
        return null;
    }

    /**
     * Uses the raw response's API success flag rather than code(). Without a raw response the
     * result is false.
     */
    public boolean isSuccessful() {
        if (rawResponse != null) {
            return rawResponse.isApiSuccess();
        }
        return false;
    }

    public String message() {
        return rawResponse.getRetMsg();
    }

    public String retCode() {
        if (rawResponse != null) {
            return rawResponse.getRetCode();
        }
        return "ANDROID_SYS_EXPTION";
    }

    @Override
    public String toString() {
        if (rawResponse != null) {
            return rawResponse.toString();
        }
        return super.toString();
    }

    /**
     * The deserialized response body of a {@linkplain #isSuccessful() successful} response.
     */
    @Nullable
    public T data() {
        return data;
    }

    public String getDetailErrorCode() {
        return detailErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The raw mtop response.
     */
    public MtopResponse getMtopResponse() {
        return rawResponse;
    }
}
