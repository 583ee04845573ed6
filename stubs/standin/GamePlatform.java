// Local stand-in for the game platform's client API (…/ng/client/<service>), which can't be had
// here. It makes an RSA key pair at start and hands out its public key (preinstall.getSecurityKey,
// unencrypted). Other services come as {"v","k","i","d"}: the AES key and IV wrapped with that
// key, and the AES-encrypted body; the reply is {"c":1,"d":b64(AES(envelope))} with the same key.
// preinstall.config answers from the data file gameplatform/preinstall.config.json (an envelope
// without its id); other services answer success. Every decrypted request body is recorded.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GamePlatform implements HttpHandler {
    private static final int KEY_VERSION = 1;
    private final StandInServer server;
    private final KeyPair keys;
    /** The decrypted request bodies, in the order they came. */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    GamePlatform(StandInServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if ("preinstall.getSecurityKey".equals(service)) {
                JsonObject data = new JsonObject();
                data.addProperty("ver", KEY_VERSION);
                data.addProperty("key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                JsonObject reply = envelope(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                reply.add("data", data);
                StandInServer.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject wire = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(wire.get("k").getAsString()));
            byte[] iv = rsa.doFinal(Base64.getDecoder().decode(wire.get("i").getAsString()));
            byte[] plain = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(wire.get("d").getAsString()));
            JsonObject request = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            requests.add(request);
            JsonObject reply = envelope(request);
            byte[] file = "preinstall.config".equals(service) ? server.dataFile("gameplatform/preinstall.config.json") : null;
            if (file != null) {
                JsonObject stored = JsonParser.parseString(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
                stored.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
            }
            JsonObject out = new JsonObject();
            out.addProperty("c", 1);
            out.addProperty("d", Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, key, iv, reply.toString().getBytes(StandardCharsets.UTF_8))));
            StandInServer.send(exchange, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StandInServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"id": the request's id, "state": success}. */
    private static JsonObject envelope(JsonObject request) {
        JsonObject state = new JsonObject();
        state.addProperty("code", 1);
        state.addProperty("msg", "ok");
        JsonObject reply = new JsonObject();
        reply.add("id", request.has("id") ? request.get("id") : JsonParser.parseString("0"));
        reply.add("state", state);
        reply.add("data", new JsonObject());
        return reply;
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
