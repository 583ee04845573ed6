/*
 * Holds one call of a ServiceMethod with its arguments and the state its sender needs: whether it
 * was cancelled or run, the raw Call once created, and any failure from creating it. Subclasses
 * build the raw Call, run it and turn the raw answer into a typed Response. The two nested bodies
 * wrap the answer body during conversion: one records read failures, the other stands in for a
 * body already consumed.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.Call;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

import java.io.IOException;

import okhttp3.MediaType;

/** A call of one service method with its arguments; subclasses send it. */
public abstract class MagaHttpCall<T> {
    public final ServiceMethod<T> serviceMethod;
    public final Object[] args;
    /**
     * volatile, so a cancel() from another thread is seen without taking the lock.
     */
    public volatile boolean canceled;
    public boolean executed;
    /**
     * Read under this object's monitor in cancel(); it stays null until a subclass stores one.
     */
    public Call rawCall;
    public Throwable creationFailure;

    protected MagaHttpCall(ServiceMethod<T> serviceMethod, Object[] args) {
        this.serviceMethod = serviceMethod;
        this.args = args;
    }

    public abstract Call createRawCall() throws IOException;

    public abstract Response<T> execute() throws IOException;

    @Override
    public abstract MagaHttpCall<T> clone();

    public abstract Response<T> parseResponse(com.r2.diablo.arch.component.maso.core.http.Response rawResponse) throws IOException;

    public void cancel() {
        canceled = true;
        Call call;
        // Only the read takes the lock. The raw call is cancelled outside it, so a slow cancel
        // never blocks other threads waiting on this monitor.
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    /** Stands for a body that has been read elsewhere: only its type and length. */
    public static final class NoContentResponseBody extends ResponseBody {
        private final MediaType contentType;
        private final long contentLength;

        public NoContentResponseBody(MediaType contentType, long contentLength) {
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Override
        public String string() {
            // Always throws: a converted response keeps only the type and length of its body.
            throw new IllegalStateException("Cannot read raw response body of a converted body.");
        }
    }

    /** Keeps an I/O failure of reading the body so that it is thrown as such. */
    public static final class ExceptionCatchingRequestBody extends ResponseBody {
        private final ResponseBody delegate;
        /**
         * The last I/O failure from string(), kept for throwIfCaught.
         */
        private IOException thrownException;

        public ExceptionCatchingRequestBody(ResponseBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public String string() throws IOException {
            try {
                return delegate.string();
            } catch (IOException e) {
                thrownException = e;
                throw e;
            }
        }

        @Override
        public void close() {
            delegate.close();
        }

        /**
         * Rethrows the kept failure, so a caller can report the read error rather than whatever
         * the converter turned it into.
         */
        public void throwIfCaught() throws IOException {
            if (thrownException != null) {
                throw thrownException;
            }
        }
    }
}
