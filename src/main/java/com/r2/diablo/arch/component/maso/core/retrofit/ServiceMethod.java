/*
 * Holds what a Retrofit subclass set up for one method. toRequest turns a call into an HTTP POST,
 * and toResponse reads the answer body with the response converter.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.Call;
import com.r2.diablo.arch.component.maso.core.http.Headers;
import com.r2.diablo.arch.component.maso.core.http.HttpUrl;
import com.r2.diablo.arch.component.maso.core.http.Request;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One service method: where it posts, with which headers, and how its answer is read. */
public class ServiceMethod<T> {
    public Call.Factory callFactory;
    public CallAdapter<?> callAdapter;
    public Converter<ResponseBody, T> responseConverter;
    public Converter<Object, String> requestConverter;
    public HttpUrl baseUrl;
    public List<HttpUrl> multiBaseUrls = new ArrayList<>();
    public String relativeUrl;
    public Headers headers;

    /** A POST of the first argument to the path on the gateway at the index. */
    public Request toRequest(int gatewayIndex, String businessType, Object... args) throws IOException {
        // A non-empty multiBaseUrls overrides baseUrl, and the index picks the gateway: with two
        // URLs, index 1 posts to the second. An index outside the list throws
        // IndexOutOfBoundsException.
        HttpUrl url = multiBaseUrls.isEmpty() ? baseUrl : multiBaseUrls.get(gatewayIndex);
        // Only the first argument becomes the JSON body; with no arguments, the converter receives
        // null.
        return new Request(url, relativeUrl, headers, requestConverter.convert(args != null && args.length > 0 ? args[0] : null));
    }

    public T toResponse(ResponseBody body) throws IOException {
        return responseConverter.convert(body);
    }
}
