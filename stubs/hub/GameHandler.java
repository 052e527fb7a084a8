/*
 * Stand-in for the game server (not the real one), a part of the hub stand-in:
 *   GET  /game/<eventOid>/time     {"unix_time": the server's clock in seconds}
 *   POST /game/<eventOid>/players  registers a new player of the event: a fresh UUID and access
 *                                  token, visible and not opted out; answers 201 with it
 * An event is known when the data folder has events/<eventOid>/; others get 404.
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GameHandler implements HttpHandler {

    private final File dataDir;

    public GameHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String method = exchange.getRequestMethod();
        if (path.length != 3 || !new File(dataDir, "events/" + path[1]).isDirectory()) {
            send(exchange, 404, "no game for " + exchange.getRequestURI().getPath());
        } else if ("GET".equals(method) && "time".equals(path[2])) {
            send(exchange, 200, "{\"unix_time\":" + System.currentTimeMillis() / 1000 + "}");
        } else if ("POST".equals(method) && "players".equals(path[2])) {
            String player = "{\"oid\":\"" + UUID.randomUUID() + "\",\"event_oid\":\"" + path[1] + "\",\"access_token\":\""
                    + UUID.randomUUID().toString().replace("-", "") + "\",\"visible\":true,\"opted_out\":false}";
            send(exchange, 201, player);
        } else {
            send(exchange, 404, "no " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
