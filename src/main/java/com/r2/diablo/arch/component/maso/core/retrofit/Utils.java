/*
 * Static helpers: they check a service type, reject nulls inline and copy a response body into
 * memory.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Utils {
    private Utils() {
    }

    public static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Interfaces that extend others are refused, so a service's declared methods are all of
        // its methods.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        // Returns the argument, so a check fits inside an assignment.
        return object;
    }

    /** A copy of the body held in memory. */
    public static ResponseBody buffer(ResponseBody body) throws IOException {
        // Reads the whole body once, which consumes the original, and returns an in-memory body
        // that keeps the content type and can be read again.
        return ResponseBody.create(body.contentType(), body.string().getBytes(StandardCharsets.UTF_8));
    }
}
