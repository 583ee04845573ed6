// Stand-in for the mtop SDK's com.taobao.tao.remotebusiness.MtopBusiness (not served by any
// registry). A request goes over HTTP to <base>/gw/<api>/<version>/, where <base> is the setting
// Mtop.GATEWAY_PROPERTY or else the client's domain for its environment (with the protocol), with
// the request data as the form field "data" (POST; a query parameter for other methods), the
// client's ttid/utdid, XState's deviceId and the set headers, and the set query parameters. The JSON reply is read
// into an MtopResponse. syncRequest() returns it; startRequest() sends on a worker thread and tells
// the listener: onSuccess for ret code SUCCESS, onSystemError when the gateway can't be reached,
// answers other than HTTP 2xx JSON, or a FAIL_SYS ret code, onError for any other ret code. A
// cancelled request tells nobody. A prefetch request keeps its answer for its timeout: a later
// request that its comparator matches takes that answer instead of sending.
package com.taobao.tao.remotebusiness;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.c;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;
import mtopsdk.mtop.util.MtopStatistics;

public class MtopBusiness {
    public static final String ERRCODE_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String ERRCODE_HTTP_ERROR = "FAIL_SYS_HTTP_RESPONSE_ERROR";

    private final Mtop mtop;
    public final MtopRequest request;
    private MethodEnum method = MethodEnum.GET;
    private ProtocolEnum protocol = ProtocolEnum.HTTPSECURE;
    private IRemoteBaseListener listener;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private String customDomain;
    private int connectTimeout = 15000;
    private int socketTimeout = 15000;
    private volatile boolean canceled;
    private static final List<MtopBusiness> PREFETCHED = new CopyOnWriteArrayList<>();
    private c.Comparator prefetchComparator;
    private c.d prefetchListener;
    private long prefetchUntil;
    private volatile MtopResponse prefetchResponse;

    private MtopBusiness(Mtop mtop, MtopRequest request) {
        this.mtop = mtop;
        this.request = request;
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request);
    }

    /** A request of the app's default ("INNER") instance. */
    public static MtopBusiness build(MtopRequest request) {
        return new MtopBusiness(Mtop.instance("INNER", null), request);
    }

    public MtopBusiness setBizId(int bizId) {
        headers.put("x-biz-id", String.valueOf(bizId));
        return this;
    }

    public MtopBusiness setUnitStrategy(String unitStrategy) {
        headers.put("x-unit-strategy", unitStrategy);
        return this;
    }

    public MtopBusiness ttid(String ttid) {
        headers.put("x-ttid", ttid);
        return this;
    }

    public MtopBusiness setPageUrl(String pageUrl) {
        headers.put("x-page-url", pageUrl);
        return this;
    }

    public MtopBusiness prefetchComparator(c.Comparator comparator) {
        prefetchComparator = comparator;
        return this;
    }

    /** Makes this a prefetch request, whose answer later matching requests take for the timeout (ms). */
    public MtopBusiness prefetch(long timeout, c.d listener) {
        prefetchUntil = System.currentTimeMillis() + timeout;
        prefetchListener = listener;
        PREFETCHED.add(this);
        return this;
    }

    public MtopBusiness registerListener(IRemoteBaseListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBusiness reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopBusiness protocol(ProtocolEnum protocol) {
        this.protocol = protocol;
        return this;
    }

    public MtopBusiness setCustomDomain(String domain) {
        this.customDomain = domain;
        return this;
    }

    public MtopBusiness setReqBizExt(String reqBizExt) {
        headers.put("x-biz-ext", reqBizExt);
        return this;
    }

    public MtopBusiness setJsonType(JsonTypeEnum jsonType) {
        queryParameters.put("type", jsonType.getJsonType());
        return this;
    }

    public MtopBusiness setNetInfo(int netInfo) {
        return this;
    }

    public MtopBusiness setCacheControlNoCache() {
        headers.put("Cache-Control", "no-cache");
        return this;
    }

    public MtopBusiness useCache() {
        // No response cache exists in this stub, so every request goes to the network; the SDK's
        // MtopBusiness can answer from its API cache once this is called.
        return this;
    }

    public MtopBusiness useWua() {
        return this;
    }

    public MtopBusiness headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public MtopBusiness addHttpQueryParameter(String key, String value) {
        queryParameters.put(key, value);
        return this;
    }

    public MtopBusiness setConnectionTimeoutMilliSecond(int millis) {
        connectTimeout = millis;
        return this;
    }

    public MtopBusiness setSocketTimeoutMilliSecond(int millis) {
        socketTimeout = millis;
        return this;
    }

    public MtopBusiness setReqSource(int reqSource) {
        return this;
    }

    public MtopBusiness retryTime(int retryTime) {
        // The count is ignored in this stub, so a failed request is sent only once; the SDK's
        // MtopBusiness sends a failed request again up to this many times.
        return this;
    }

    public Mtop getMtopInstance() {
        return mtop;
    }

    public void cancelRequest() {
        canceled = true;
    }

    public boolean isTaskCanceled() {
        return canceled;
    }

    public void startRequest() {
        MtopSDKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().execute(this::send);
    }

    public MtopResponse syncRequest() {
        return call();
    }

    private void send() {
        MtopResponse response = null;
        for (MtopBusiness prefetched : PREFETCHED) {
            if (prefetched == this || prefetched.prefetchResponse == null || prefetched.prefetchComparator == null
                    || !prefetched.prefetchComparator.compare(prefetched, this)) {
                continue;
            }
            PREFETCHED.remove(prefetched);
            HashMap<String, String> info = new HashMap<>();
            info.put("api", request.getApiName());
            info.put("v", request.getVersion());
            boolean fresh = System.currentTimeMillis() <= prefetched.prefetchUntil;
            if (prefetched.prefetchListener != null) {
                prefetched.prefetchListener.a(fresh ? "hit" : "expire", info);
            }
            if (fresh) {
                response = prefetched.prefetchResponse;
                break;
            }
        }
        if (response == null) {
            response = call();
        }
        if (prefetchListener != null && PREFETCHED.contains(this)) {
            prefetchResponse = response;
        }
        if (listener == null || canceled) {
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

    private String baseUrl() {
        String gateway = mtop.getGatewayUrl();
        if (gateway != null && !gateway.isEmpty()) {
            return gateway.replaceAll("/+$", "");
        }
        String domain = customDomain != null ? customDomain : mtop.getDomain();
        return domain == null ? null : protocol.getProtocol() + domain;
    }

    /**
     * Requests leave unsigned here; the SDK's MtopBusiness adds its security signature headers to
     * gateway calls.
     */
    private MtopResponse call() {
        String api = request.getApiName();
        String version = request.getVersion();
        String base = baseUrl();
        if (base == null) {
            return new MtopResponse(api, version, ERRCODE_NETWORK_ERROR, "no gateway set (" + Mtop.GATEWAY_PROPERTY + ")");
        }
        HttpURLConnection connection = null;
        try {
            String form = "data=" + URLEncoder.encode(request.getData() == null ? "{}" : request.getData(), "UTF-8");
            StringBuilder query = new StringBuilder(method == MethodEnum.POST ? "" : form);
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            String url = base + "/gw/" + api + "/" + version + "/" + (query.length() == 0 ? "" : "?" + query);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setRequestMethod(method.getMethod());
            if (mtop.getTtid() != null) {
                connection.setRequestProperty("x-ttid", mtop.getTtid());
            }
            if (mtop.getUtdid() != null) {
                connection.setRequestProperty("x-utdid", mtop.getUtdid());
            }
            if (mtopsdk.xstate.a_2.getValue("deviceId") != null) {
                connection.setRequestProperty("x-devid", mtopsdk.xstate.a_2.getValue("deviceId"));
            }
            for (Map.Entry<String, String> header : mtop.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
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
            response.setHeaderFields(connection.getHeaderFields());
            MtopStatistics stat = new MtopStatistics();
            stat.eagleEyeTraceId = connection.getHeaderField("eagleeye-traceid");
            response.setMtopStat(stat);
            if (status < 200 || status >= 300) {
                response.setRetCode(ERRCODE_HTTP_ERROR, "HTTP " + status);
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
