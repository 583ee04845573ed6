// Stand-in for the NG business gateway (maso): POST /maso/<api> answers the data file
// maso/<api>.json with 200, or maso/<api>.<status>.json with that status (e.g. 429 or 430 when
// throttled); 404 when there is neither.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

final class MasoGateway implements HttpHandler {
    private final StandInServer server;

    MasoGateway(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/maso/".length());
        byte[] reply = api.contains("..") ? null : server.dataFile("maso/" + api + ".json");
        if (reply != null) {
            StandInServer.send(exchange, 200, "application/json;charset=UTF-8", reply);
            return;
        }
        for (int status : new int[] {429, 430}) {
            reply = api.contains("..") ? null : server.dataFile("maso/" + api + "." + status + ".json");
            if (reply != null) {
                StandInServer.send(exchange, status, "application/json;charset=UTF-8", reply);
                return;
            }
        }
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
