// Stand-in for the long connection's config service and log collector: /cs/app/<name> answers the
// data file ucc/<name>.json (config.list: the broker node list; log.add*Log: the collector's
// receipt), with each ${setting} in it replaced by that system setting (e.g. ${ucc.node}, the
// local broker that the test started).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UccServices implements HttpHandler {
    private static final Pattern SETTING = Pattern.compile("\\$\\{([^}]+)}");
    private final StandInServer server;

    UccServices(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] file = server.dataFile("ucc/" + (name.startsWith("log.") ? "log" : name) + ".json");
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Matcher matcher = SETTING.matcher(new String(file, StandardCharsets.UTF_8));
        StringBuffer reply = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(reply, Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
        }
        matcher.appendTail(reply);
        StandInServer.send(exchange, 200, "application/json;charset=UTF-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
