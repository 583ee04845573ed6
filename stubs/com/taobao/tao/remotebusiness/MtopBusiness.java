// Stand-in for the mtop SDK's com.taobao.tao.remotebusiness.MtopBusiness (not served by any
// registry). startRequest sends the request over HTTP on a worker thread to
// <gateway>/gw/<api>/<version>/ (the gateway's base URL is the setting Mtop.GATEWAY_PROPERTY),
// with the request data as the form field "data" (POST) or query parameter (GET), reads the JSON
// reply into an MtopResponse and tells the listener: onSuccess for ret code SUCCESS, onSystemError
// when the gateway can't be reached, answers other than HTTP 2xx JSON, or a FAIL_SYS ret code,
// onError for any other ret code.
package com.taobao.tao.remotebusiness;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class MtopBusiness {
    public static final String ERRCODE_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    private static final int TIMEOUT_MILLIS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "mtop-request");
        thread.setDaemon(true);
        return thread;
    });

    private final Mtop mtop;
    private final MtopRequest request;
    private MethodEnum method = MethodEnum.GET;
    private IRemoteBaseListener listener;

    private MtopBusiness(Mtop mtop, MtopRequest request) {
        this.mtop = mtop;
        this.request = request;
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request);
    }

    public MtopBusiness registerListener(IRemoteBaseListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBusiness reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public void startRequest() {
        EXECUTOR.execute(this::send);
    }

    private void send() {
        MtopResponse response = call();
        if (listener == null) {
            return;
        }
        String code = response.getRetCode();
        if (response.isApiSuccess()) {
            listener.onSuccess(0, response, null, null);
        } else if (ERRCODE_NETWORK_ERROR.equals(code) || code == null || code.startsWith("FAIL_SYS")) {
            listener.onSystemError(0, response, null);
        } else {
            listener.onError(0, response, null);
        }
    }

    private MtopResponse call() {
        String api = request.getApiName();
        String version = request.getVersion();
        String gateway = mtop.getGatewayUrl();
        if (gateway == null || gateway.isEmpty()) {
            return new MtopResponse(api, version, ERRCODE_NETWORK_ERROR, "no gateway set (" + Mtop.GATEWAY_PROPERTY + ")");
        }
        HttpURLConnection connection = null;
        try {
            String form = "data=" + URLEncoder.encode(request.getData(), "UTF-8");
            String url = gateway.replaceAll("/+$", "") + "/gw/" + api + "/" + version + "/";
            if (method == MethodEnum.GET) {
                url += "?" + form;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.getMethod());
            if (mtop.getTtid() != null) {
                connection.setRequestProperty("x-ttid", mtop.getTtid());
            }
            if (method == MethodEnum.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            MtopResponse response = new MtopResponse(api, version, null, null);
            response.setResponseCode(status);
            if (status < 200 || status >= 300) {
                return response;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                response.setBytedata(body.toByteArray());
            }
            response.parseJsonByte();
            return response;
        } catch (Exception e) {
            return new MtopResponse(api, version, ERRCODE_NETWORK_ERROR, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
