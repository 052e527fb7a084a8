/*
 * Stand-in for the app's backend, the "hub" (not the real server): a small HTTP server on the JDK's
 * com.sun.net.httpserver that serves a data folder and keeps what is posted to it.
 *   GET  /<file>    the file (a .json file of rows with the rows posted to that path appended)
 *   GET  /<folder>  an object computed from the folder: {"<file name without .json>": <its rows>, ...}
 *   POST /<path>    keeps the body (one JSON row) in memory under that path; answers 201 with it
 * Areas needing other answers register a handler for their path prefix (register).
 * Run alone: java hub.HubServer [dataFolder (default stubs/hub/data)] [port (default 8808)]
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class HubServer {

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();

    /**
     * A hub on the loopback address; port 0 takes a free port.
     */
    public HubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        SignInHandler.register(this);
        register("/feed", new FeedHandler(dataDir));
        register("/app/version-check", new AppVersionHandler(dataDir));
        register("/survey-results", new SurveyResultsHandler(this));
        register("/game", new GameHandler(dataDir));
    }

    public static void main(String[] args) throws IOException {
        HubServer hub = new HubServer(new File(args.length > 0 ? args[0] : "stubs/hub/data"), args.length > 1 ? Integer.parseInt(args[1]) : 8808);
        hub.start();
        System.out.println("hub serving " + hub.getDataDir() + " on http://localhost:" + hub.getPort());
    }

    public HubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /**
     * Hands the requests below a path prefix (e.g. "/feed") to an area's own handler.
     */
    public void register(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    /**
     * The bodies posted to a path (without leading '/'), oldest first.
     */
    public List<String> getPosted(String path) {
        List<String> bodies = posted.get(path);
        return bodies != null ? bodies : new ArrayList<String>();
    }

    /**
     * The text of a data file with the rows posted to its path appended; "[]" if neither exists.
     */
    public String rows(String path) throws IOException {
        File file = new File(dataDir, path);
        String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "[]";
        List<String> bodies = getPosted(path);
        if (bodies.isEmpty() || !text.startsWith("[")) {
            return text;
        }
        String head = text.substring(0, text.lastIndexOf(']')).trim();
        return head + (head.equals("[") ? "" : ",") + String.join(",", bodies) + "]";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        File file = new File(dataDir, path);
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            posted.computeIfAbsent(path, key -> new ArrayList<>()).add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 201, "application/json", body);
        } else if (file.isDirectory()) {
            StringBuilder tables = new StringBuilder("{");
            TreeSet<String> names = new TreeSet<>(Arrays.asList(file.list()));
            for (String postedPath : posted.keySet()) {
                if (path.equals(new File(postedPath).getParent())) {
                    names.add(new File(postedPath).getName());
                }
            }
            for (String name : names) {
                if (name.endsWith(".json")) {
                    tables.append(tables.length() > 1 ? "," : "").append('"').append(name, 0, name.length() - 5).append("\":")
                            .append(rows(path + "/" + name));
                }
            }
            send(exchange, 200, "application/json", tables.append('}').toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".json") && (file.isFile() || posted.containsKey(path))) {
            send(exchange, 200, "application/json", rows(path).getBytes(StandardCharsets.UTF_8));
        } else if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("no " + path + " in " + dataDir).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
