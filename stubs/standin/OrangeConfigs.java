// Stand-in for the remote config (Orange) server: /orange/configs answers the data file
// orange/configs.json ({"<namespace>": {"<key>": value}}), or {} when there is none.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class OrangeConfigs implements HttpHandler {
    private final StandInServer server;

    OrangeConfigs(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply = server.dataFile("orange/configs.json");
        StandInServer.send(exchange, 200, "application/json;charset=UTF-8",
                reply != null ? reply : "{}".getBytes(StandardCharsets.UTF_8));
    }
}
