/*
 * Part of the hub stand-in (not the real server): the events' activity feeds.
 *   GET  /feed/<eventOid>?page=N&per_page=M  page N (from 1) of the feed, newest first: the posts
 *        made to this hub, then the rows of the data file feed/<eventOid>.json (kept newest first)
 *   POST /feed/<eventOid>  a post, a JSON object {"author_name", "message", "photo": base64 JPEG};
 *        it gets an oid and its photo is kept and served at photo_url (feed/photos/<oid>.jpg)
 *   GET  /feed/photos/<oid>.jpg  a posted photo
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedHandler implements HttpHandler {

    private static final Pattern PHOTO = Pattern.compile("\"photo\"\\s*:\\s*\"([^\"]*)\"");

    private final File dataDir;
    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final AtomicInteger postCount = new AtomicInteger();

    public FeedHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("feed/photos/")) {
            byte[] photo = photos.get(name);
            send(exchange, photo != null ? 200 : 404, "image/jpeg", photo != null ? photo : "no such photo".getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String item = keep(name, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
            send(exchange, 201, "application/json", item.getBytes(StandardCharsets.UTF_8));
        } else {
            List<String> rows = new ArrayList<>(posts.getOrDefault(name, new ArrayList<>()));
            File file = new File(dataDir, "feed/" + name + ".json");
            if (file.isFile()) {
                rows.addAll(objects(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
            int page = parameter(exchange, "page", 1);
            int perPage = parameter(exchange, "per_page", 10);
            int from = Math.min(rows.size(), Math.max(0, (page - 1) * perPage));
            String body = "[" + String.join(",", rows.subList(from, Math.min(rows.size(), from + perPage))) + "]";
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Posts and their photos live only in these in-memory maps, so they are gone when the stub
     * stops. Nothing parses the body, so the oid is spliced in as text, and the post must be a
     * JSON object whose first character is '{'.
     */
    private synchronized String keep(String eventOid, String post) {
        String oid = "post-" + postCount.incrementAndGet();
        Matcher photo = PHOTO.matcher(post);
        if (photo.find()) {
            // Only \/ is unescaped before decoding, and the MIME decoder skips characters outside
            // the base64 alphabet. The bytes are stored and served as image/jpeg without any check
            // that they are a JPEG.
            photos.put(oid + ".jpg", Base64.getMimeDecoder().decode(photo.group(1).replace("\\/", "/")));
            post = post.replace(photo.group(0), "\"photo_url\":\"feed/photos/" + oid + ".jpg\"");
        }
        String item = "{\"oid\":\"" + oid + "\"," + post.substring(1);
        posts.computeIfAbsent(eventOid, key -> new ArrayList<>()).add(0, item);
        return item;
    }

    /**
     * The objects of a JSON array, as text.
     */
    private static List<String> objects(String array) {
        List<String> objects = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(array.substring(start, i + 1));
            }
        }
        return objects;
    }

    private static int parameter(HttpExchange exchange, String name, int fallback) {
        String query = exchange.getRequestURI().getQuery();
        Matcher value = Pattern.compile("(?:^|&)" + name + "=(\\d+)").matcher(query != null ? query : "");
        return value.find() ? Integer.parseInt(value.group(1)) : fallback;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
