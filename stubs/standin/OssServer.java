// Stand-in for the OSS token service and an OSS bucket.
// /auth/mcc/token answers oss/token.json; /auth/mcc/oss/tmp/apply and /auth/mcc/oss/path/apply
// answer oss/auth.json, with "${server}" set to this server and the credential's "expiration" set
// to now plus the "duration" the request asks for ("lifetime" overrides it, in seconds).
// /standin-bucket/<key> is the bucket: PUT stores an object; POST ?uploads, PUT ?partNumber&uploadId,
// GET ?uploadId (list parts), POST ?uploadId (complete) and DELETE ?uploadId do a multipart upload.
// "refusePart" makes the next PUT of that part fail once.
// A request with an x-oss-callback header gets the callback's body back, ${object} and ${size} set.
// The bucket's endpoint ("${bucket}" in oss/auth.json) is a relay to this server that writes the
// replies' header names as OSS does: the JDK server writes "Content-type" and "Etag", and the SDK
// reads "Content-Type" and "ETag" exactly. It passes on replies of known length (all the bucket's).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OssServer implements HttpHandler {
    public static final String BUCKET = "/standin-bucket/";
    /** The header names of the bucket's replies, as OSS writes them. */
    private static final String[] NAMES = {"Content-Type", "Content-Length", "ETag", "x-oss-request-id"};
    private static final ExecutorService RELAYS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "standin-oss-endpoint");
        thread.setDaemon(true);
        return thread;
    });

    private final StandInServer server;
    /** The stored objects by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** The parts of each open multipart upload by upload id. */
    public final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    /** When set, the next PUT of this part number is refused (403). */
    public volatile int refusePart;
    /** When set, the lifetime in seconds of the credentials issued. */
    public volatile Long lifetime;
    private int uploadIds;
    private final ServerSocket endpoint;

    OssServer(StandInServer server) throws IOException {
        this.server = server;
        endpoint = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        RELAYS.execute(this::accept);
    }

    /** The bucket's endpoint, the relay to this server. */
    public String endpoint() {
        return "http://127.0.0.1:" + endpoint.getLocalPort();
    }

    void stop() {
        try {
            endpoint.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket app = endpoint.accept();
                RELAYS.execute(() -> relay(app));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** Hands the connection's requests to this server and its replies back, their header names as OSS writes them. */
    private void relay(Socket app) {
        try (Socket client = app; Socket standIn = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
            RELAYS.execute(() -> {
                try {
                    client.getInputStream().transferTo(standIn.getOutputStream());
                    standIn.shutdownOutput();
                } catch (IOException e) {
                    // a side closed
                }
            });
            InputStream in = new BufferedInputStream(standIn.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                StringBuilder head = new StringBuilder(line(in)).append("\r\n");
                int length = 0;
                for (String line = line(in); !line.isEmpty(); line = line(in)) {
                    String name = line.substring(0, line.indexOf(':'));
                    for (String exact : NAMES) {
                        name = exact.equalsIgnoreCase(name) ? exact : name;
                    }
                    if (name.equals("Content-Length")) {
                        length = Integer.parseInt(line.substring(name.length() + 1).trim());
                    }
                    head.append(name).append(line.substring(name.length())).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(in.readNBytes(length));
                out.flush();
            }
        } catch (IOException e) {
            // a side closed (EOFException: the stand-in closed after its last reply)
        }
    }

    /** One line of a reply's head, without its CRLF. */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(BUCKET)) {
            bucket(exchange, path.substring(BUCKET.length()));
        } else if (path.endsWith("/token")) {
            byte[] reply = server.dataFile("oss/token.json");
            StandInServer.send(exchange, reply == null ? 404 : 200, "application/json", reply == null ? new byte[0] : reply);
        } else {
            byte[] data = server.dataFile("oss/auth.json");
            if (data == null) {
                StandInServer.send(exchange, 404, "application/json", new byte[0]);
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject(new String(data, StandardCharsets.UTF_8).replace("${server}", server.baseUrl())
                    .replace("${bucket}", endpoint()));
            long seconds = lifetime != null ? lifetime : request.optLong("duration");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            reply.getJSONObject("credential").put("expiration", format.format(new Date(System.currentTimeMillis() + seconds * 1000)));
            StandInServer.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void bucket(HttpExchange exchange, String key) throws IOException, JSONException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String uploadId = query.get("uploadId");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if ("PUT".equals(method) && uploadId != null) {
            TreeMap<Integer, byte[]> parts = uploads.get(uploadId);
            if (parts == null) {
                error(exchange, 404, "NoSuchUpload");
                return;
            }
            if (query.get("partNumber").equals(String.valueOf(refusePart))) {
                refusePart = 0;
                error(exchange, 403, "AccessDenied");
                return;
            }
            // Part numbers are not checked against the range OSS allows (1 to 10000), so any
            // number is stored here where OSS would refuse it.
            parts.put(Integer.parseInt(query.get("partNumber")), body);
            reply(exchange, "\"" + etag(body) + "\"", new byte[0]);
        } else if ("PUT".equals(method)) {
            objects.put(key, body);
            reply(exchange, "\"" + etag(body) + "\"", callback(exchange, key, body.length));
        } else if ("POST".equals(method) && query.containsKey("uploads")) {
            String id = "upload-" + (++uploadIds);
            uploads.put(id, new TreeMap<>());
            xml.append("<InitiateMultipartUploadResult><Bucket>standin-bucket</Bucket><Key>").append(key)
                    .append("</Key><UploadId>").append(id).append("</UploadId></InitiateMultipartUploadResult>");
            reply(exchange, null, xml.toString().getBytes(StandardCharsets.UTF_8));
        } else if (uploadId != null && !uploads.containsKey(uploadId)) {
            error(exchange, 404, "NoSuchUpload");
        } else if ("GET".equals(method) && uploadId != null) {
            xml.append("<ListPartsResult><Bucket>standin-bucket</Bucket><Key>").append(key).append("</Key><UploadId>")
                    .append(uploadId).append("</UploadId><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : uploads.get(uploadId).entrySet()) {
                // LastModified is one fixed value for every part here, unlike OSS, which gives
                // each part's upload time.
                xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>\"")
                        .append(etag(part.getValue())).append("\"</ETag><Size>").append(part.getValue().length)
                        .append("</Size><LastModified>2026-01-01T00:00:00.000Z</LastModified></Part>");
            }
            reply(exchange, null, xml.append("</ListPartsResult>").toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && uploadId != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // The part list in the request body is ignored here and every stored part is joined in
            // part-number order, while OSS joins only the parts that list names and checks their
            // ETags.
            for (byte[] part : uploads.remove(uploadId).values()) {
                whole.write(part);
            }
            objects.put(key, whole.toByteArray());
            byte[] answer = callback(exchange, key, whole.size());
            if (answer.length == 0) {
                // This ETag is the MD5 of the whole object, unlike OSS, whose ETag for an object
                // built by multipart upload is not the MD5 of its content.
                answer = xml.append("<CompleteMultipartUploadResult><Bucket>standin-bucket</Bucket><Key>").append(key)
                        .append("</Key><ETag>\"").append(etag(whole.toByteArray()))
                        .append("\"</ETag></CompleteMultipartUploadResult>").toString().getBytes(StandardCharsets.UTF_8);
            }
            reply(exchange, null, answer);
        } else if ("DELETE".equals(method) && uploadId != null) {
            uploads.remove(uploadId);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (objects.containsKey(key)) {
            reply(exchange, "\"" + etag(objects.get(key)) + "\"", "HEAD".equals(method) ? new byte[0] : objects.get(key));
        } else {
            error(exchange, 404, "NoSuchKey");
        }
    }

    /** The body of the x-oss-callback header's callbackBody, or nothing when there is no callback. */
    private static byte[] callback(HttpExchange exchange, String key, long size) throws JSONException {
        String header = exchange.getRequestHeaders().getFirst("x-oss-callback");
        if (header == null) {
            return new byte[0];
        }
        // The callbackUrl is never called here: the callbackBody itself comes back, with only
        // ${object} and ${size} filled in. OSS posts the body to that URL and passes that server's
        // reply back.
        JSONObject callback = new JSONObject(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8));
        return callback.optString("callbackBody").replace("${object}", key).replace("${size}", String.valueOf(size))
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String etag, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", "standin");
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        StandInServer.send(exchange, 200, "application/xml", body);
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", "standin");
        StandInServer.send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + code + "</Code><Message>" + code + "</Message><RequestId>standin</RequestId></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
