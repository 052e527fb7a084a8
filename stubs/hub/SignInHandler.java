/*
 * Stand-in for the hub's sign-in service (not the real one): a plain sign-in page and the OAuth
 * token answer, computed from the users of <data>/signin/users.json (flat objects: ident, email,
 * password, given_name, family_name). Tokens live in memory.
 *   GET  /signin?eventOid=..  the page; it hands the token answer to the app's script bridge
 *   POST /oauth/token         form grant_type=password (username, password) or refresh_token
 */
package hub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInHandler {

    private static final String PAGE = "<!DOCTYPE html><html><head><title>Sign in</title>"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>Sign in</h1>"
            + "<form id=\"f\"><p><input name=\"username\" placeholder=\"Email\"></p>"
            + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p><button>Sign in</button></form><p id=\"e\"></p>"
            + "<script>var bridge = window.AndroidBridge || window.NativeActions; if (bridge) bridge.setPageTitle(document.title);"
            + "document.getElementById('f').onsubmit = function (event) { event.preventDefault(); var f = event.target;"
            + " fetch('/oauth/token', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},"
            + " body: 'grant_type=password&username=' + encodeURIComponent(f.username.value) + '&password=' + encodeURIComponent(f.password.value)})"
            + " .then(function (r) { if (!r.ok) { throw r.status; } return r.json(); })"
            + " .then(function (oauth) { if (window.AndroidBridge) { AndroidBridge.finalizeAuthentication(oauth.id_token, JSON.stringify(oauth)); }"
            + " else if (window.NativeActions) { NativeActions.loginComplete(JSON.stringify(oauth)); } })"
            + " .catch(function () { document.getElementById('e').textContent = 'Wrong email or password.'; }); };</script></body></html>";

    private final File dataDir;
    private final Map<String, Map<String, String>> refreshTokens = new ConcurrentHashMap<>();

    private SignInHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void register(HubServer hub) {
        SignInHandler handler = new SignInHandler(hub.getDataDir());
        hub.register("/signin", exchange -> send(exchange, 200, "text/html", PAGE));
        hub.register("/oauth/token", handler::token);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        Map<String, String> user = null;
        if ("password".equals(form.get("grant_type"))) {
            for (Map<String, String> known : users()) {
                if (known.get("email").equalsIgnoreCase(form.get("username")) && known.get("password").equals(form.get("password"))) {
                    user = known;
                }
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
        }
        if (user == null) {
            // Failed grants get 401 here, while OAuth 2.0 answers invalid_grant with 400.
            send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, user);
        StringBuilder claims = new StringBuilder("{\"sub\":\"" + user.get("ident") + "\"");
        for (String claim : new String[]{"email", "given_name", "family_name"}) {
            claims.append(",\"").append(claim).append("\":\"").append(user.getOrDefault(claim, "")).append('"');
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The id_token is an unsigned JWT, with header alg none and an empty third part, unlike
        // the signed ID tokens of OpenID Connect providers, so anything that verifies signatures
        // will reject it.
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.append('}').toString().getBytes(StandardCharsets.UTF_8)) + ".";
        // expires_in is a fixed 3600 that nothing here enforces. The access token is never stored,
        // so no handler of this stub checks it.
        send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"" + refreshToken + "\",\"id_token\":\"" + idToken + "\"}");
    }

    /**
     * The users of signin/users.json, each a flat object of string values.
     */
    private List<Map<String, String>> users() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "signin/users.json").toPath()), StandardCharsets.UTF_8);
        List<Map<String, String>> users = new ArrayList<>();
        Matcher object = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (object.find()) {
            Map<String, String> user = new HashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(object.group());
            while (field.find()) {
                user.put(field.group(1), field.group(2));
            }
            users.add(user);
        }
        return users;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
