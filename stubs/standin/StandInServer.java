// Local stand-in for the servers the app talks to, which can't be had here (the mtop gateway, and
// the other endpoints that later areas add as routes). It answers from data files under
// stubs/data (the setting "standin.data" names another folder), records what it is sent, and
// holds no app logic. Started by the tests and by the start command on 127.0.0.1; pointApp() sets
// the settings that point the app's clients at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;
        /** The request headers (names as sent, e.g. "X-ttid"; look up with header(name)). */
        public final com.sun.net.httpserver.Headers headers;

        Request(String method, String path, String query, byte[] body, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final File data;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    /** The game platform's client API (its decrypted requests). */
    public GamePlatform gamePlatform;
    /** The OSS token service and bucket. */
    public OssServer oss;

    private StandInServer(int port) throws IOException {
        data = new File(System.getProperty("standin.data", "stubs/data"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-server");
            thread.setDaemon(true);
            return thread;
        }));
        route("/gw/", this::mtop);
        route("/orange/", new OrangeConfigs(this));
        route("/ng/client/", gamePlatform = new GamePlatform(this));
        route("/auth/mcc/", oss = new OssServer(this));
        route(OssServer.BUCKET, oss);
        route("/cs/app/", new UccServices(this));
        route("/files/", new DataFiles(this));
        route("/maso/", new MasoGateway(this));
    }

    /** Starts the server on the port (0: any free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    /** Answers the paths under the prefix with the handler; each request is recorded first. */
    public void route(String prefix, HttpHandler handler) {
        server.createContext(prefix, exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders()));
            handler.handle(new RecordedExchange(exchange, body));
        });
    }

    /** Points the app's clients at this server, through their settings. */
    public StandInServer pointApp() {
        System.setProperty("mtop.gateway", baseUrl());
        System.setProperty("orange.server", baseUrl());
        System.setProperty("sdk.server", baseUrl() + "/ng/client/");
        System.setProperty("oss.auth.server", baseUrl() + "/");
        System.setProperty("ucc.config", baseUrl());
        System.setProperty("ucc.collector", baseUrl());
        System.setProperty("maso.gateways", "ng:main=" + baseUrl());
        System.setProperty("split.info", baseUrl() + "/files/splits/split_info.json");
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Request> received() {
        return received;
    }

    /** A data file under the data folder, or null when there is none. */
    public byte[] dataFile(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public void stop() {
        server.stop(0);
        oss.stop();
    }

    /** /gw/<api>/<version>/: the reply is the data file mtop/<api>.json. */
    private void mtop(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // Only the api segment picks the data file. The version segment is ignored, unlike the
        // mtop gateway, which resolves an api by name and version.
        String api = parts.length > 2 ? parts[2] : "";
        byte[] reply = dataFile("mtop/" + api + ".json");
        if (reply == null) {
            reply = ("{\"api\":\"" + api + "\",\"ret\":[\"FAIL_SYS_API_NOT_FOUNDED::no data file for "
                    + api + "\"],\"data\":{}}").getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, "application/json;charset=UTF-8", reply);
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The exchange whose body was read for the record; the handler reads the same bytes again. */
    private static final class RecordedExchange extends HttpExchange {
        private final HttpExchange exchange;
        private final java.io.InputStream body;

        RecordedExchange(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = new java.io.ByteArrayInputStream(body);
        }

        @Override public com.sun.net.httpserver.Headers getRequestHeaders() { return exchange.getRequestHeaders(); }
        @Override public com.sun.net.httpserver.Headers getResponseHeaders() { return exchange.getResponseHeaders(); }
        @Override public java.net.URI getRequestURI() { return exchange.getRequestURI(); }
        @Override public String getRequestMethod() { return exchange.getRequestMethod(); }
        @Override public com.sun.net.httpserver.HttpContext getHttpContext() { return exchange.getHttpContext(); }
        @Override public void close() { exchange.close(); }
        @Override public java.io.InputStream getRequestBody() { return body; }
        @Override public OutputStream getResponseBody() { return exchange.getResponseBody(); }
        @Override public void sendResponseHeaders(int code, long length) throws IOException { exchange.sendResponseHeaders(code, length); }
        @Override public InetSocketAddress getRemoteAddress() { return exchange.getRemoteAddress(); }
        @Override public int getResponseCode() { return exchange.getResponseCode(); }
        @Override public InetSocketAddress getLocalAddress() { return exchange.getLocalAddress(); }
        @Override public String getProtocol() { return exchange.getProtocol(); }
        @Override public Object getAttribute(String name) { return exchange.getAttribute(name); }
        @Override public void setAttribute(String name, Object value) { exchange.setAttribute(name, value); }
        @Override public void setStreams(java.io.InputStream in, OutputStream out) { exchange.setStreams(in, out); }
        @Override public com.sun.net.httpserver.HttpPrincipal getPrincipal() { return exchange.getPrincipal(); }
    }
}
