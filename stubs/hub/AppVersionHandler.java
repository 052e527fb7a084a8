/*
 * Part of the hub stand-in (not the real server): answers the app's version check,
 * GET /app/version-check?platform=android&version=X, from the data folder's version.json
 * {"minimum_version", "latest_version", "download_url", "notice_title", "notice_message",
 * "unsupported_title", "unsupported_message"}: a version below the minimum is UNSUPPORTED, one
 * below the latest gets a NOTICE, any other is CURRENT. Without version.json every version is current.
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppVersionHandler implements HttpHandler {
    private final File dataDir;

    public AppVersionHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String version = query == null ? "" : query.replaceAll("(^|.*&)version=([^&]*).*", "$2");
        File file = new File(dataDir, "version.json");
        String rules = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
        String status = "CURRENT";
        if (compare(version, value(rules, "minimum_version")) < 0) {
            status = "UNSUPPORTED";
        } else if (compare(version, value(rules, "latest_version")) < 0) {
            status = "NOTICE";
        }
        String kind = status.toLowerCase();
        String answer = "{\"status\":\"" + status + "\",\"title\":\"" + value(rules, kind + "_title")
                + "\",\"message\":\"" + value(rules, kind + "_message") + "\",\"download_url\":\"" + value(rules, "download_url") + "\"}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The text of a string member of the JSON, as written there (escapes kept); "" if absent.
     */
    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Compares dotted version numbers part by part: "1.10" is above "1.9".
     */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
