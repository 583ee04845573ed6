// Stand-in for a download server (CDN): /files/<path> serves the data file <path> under the data
// folder, whole or by one "Range: bytes=a-b" (206 with Content-Range); 404 when there is none.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;

final class DataFiles implements HttpHandler {
    private final StandInServer server;

    DataFiles(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] file = name.contains("..") ? null : server.dataFile(name);
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            StandInServer.send(exchange, 200, "application/octet-stream", file);
            return;
        }
        // A suffix range such as bytes=-500, or a list of ranges, makes a parse below throw here,
        // while HTTP servers answer with the last 500 bytes or with each range.
        String[] ends = range.substring(6).split("-", -1);
        int start = Integer.parseInt(ends[0]);
        int end = ends[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(ends[1]));
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        StandInServer.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(file, start, end + 1));
    }
}
