/*
 * Stand-in for the app's own server, which can't be had: a small HTTPS server, in memory, that
 * answers InviteMoreConnection's calls for real (/v1/auth, /v1/list, /v1/add, /v1/post/delete
 * under any sub folder). It listens on localhost:8443 with the self-signed key in
 * stubs/localhost.p12, which the app's JVM trusts through javax.net.ssl.trustStore.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    public static final int PORT = 8443;
    public static final String KEYSTORE = "stubs/localhost.p12";
    public static final String KEYSTORE_PASSWORD = "localhost";

    /** The accounts that may log in: the app logs in as guest with this password. */
    private static final String GUEST_ACCOUNT = "guest";
    private static final String GUEST_PASSWORD = "YOUR_DEFAULT_PASSWORD";
    /** A message with one of these words is refused with error_code 1020. */
    private static final String[] ADULT_WORDS = {"sex", "nude", "porn", "escort"};

    private final String blockToken;
    private final String blockPassword;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The posts as /v1/add received them, newest first. */
    private final List<JSONObject> posts = new ArrayList<>();
    private HttpsServer server;

    /** The block token and password are the ones that may delete posts. */
    public ReplacementServer(String blockToken, String blockPassword) {
        this.blockToken = blockToken;
        this.blockPassword = blockPassword;
    }

    public void start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores each post of a {"data": [...]} file, in the form /v1/add takes, the last one newest. */
    public void loadPosts(String jsonFile) throws IOException, JSONException {
        JSONArray data = new JSONObject(Files.readString(Paths.get(jsonFile))).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            store(data.getJSONObject(i));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        int status;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = exchange.getRequestHeaders().getFirst("X-IM-Token");
            if (path.endsWith("/v1/auth")) {
                status = auth(new JSONObject(body), reply);
            } else if (path.endsWith("/v1/post/delete")) {
                status = delete(token, exchange.getRequestHeaders().getFirst("X-Delete-Password"),
                        new JSONObject(body), reply);
            } else if (path.endsWith("/v1/list") || path.endsWith("/v1/add")) {
                if (token == null || !tokens.contains(token)) {
                    status = 401;
                } else if (path.endsWith("/v1/add")) {
                    status = add(new JSONObject(body), reply);
                } else {
                    status = 200;
                    reply.put("data", list(exchange.getRequestHeaders().getFirst("X-Tag-ID"),
                            exchange.getRequestHeaders().getFirst("X-Gender")));
                }
            } else {
                status = 404;
            }
        } catch (JSONException | DateTimeParseException e) {
            status = 400;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int auth(JSONObject request, JSONObject reply) throws JSONException {
        if (!GUEST_ACCOUNT.equals(request.optString("account"))
                || !GUEST_PASSWORD.equals(request.optString("password"))) {
            return 401;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply.put("access_token", token);
        return 200;
    }

    private int add(JSONObject post, JSONObject reply) throws JSONException {
        String message = post.optString("message").toLowerCase(Locale.ROOT);
        for (String word : ADULT_WORDS) {
            if (message.contains(word)) {
                reply.put("error_code", 1020);
                return 400;
            }
        }
        if (post.optString("line_id").isEmpty()) {
            return 400;
        }
        store(post);
        reply.put("result", "ok");
        return 200;
    }

    private int delete(String token, String password, JSONObject request, JSONObject reply)
            throws JSONException {
        if (!blockToken.equals(token) || !blockPassword.equals(password)) {
            return 403;
        }
        String lineId = request.getString("line_id");
        synchronized (posts) {
            int before = posts.size();
            posts.removeIf(post -> lineId.equals(post.optString("line_id")));
            reply.put("deleted", before - posts.size());
        }
        return 200;
    }

    private void store(JSONObject post) throws JSONException {
        // Checks the height and birthday now, so that a post that can't be listed is refused.
        if (!post.isNull("height")) {
            post.getInt("height");
        }
        if (!post.optString("birthday").isEmpty()) {
            LocalDate.parse(post.getString("birthday"));
        }
        synchronized (posts) {
            posts.add(0, post);
        }
    }

    /** The posts holding the tag and of the gender, when given, newest first. */
    private JSONArray list(String tag, String gender) throws JSONException {
        JSONArray data = new JSONArray();
        synchronized (posts) {
            for (JSONObject post : posts) {
                JSONArray tags = post.optJSONArray("tag");
                List<String> tagValues = new ArrayList<>();
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    tagValues.add(tags.getString(i));
                }
                if ((tag != null && !tagValues.contains(tag))
                        || (gender != null && !gender.equals(post.optString("gender")))) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("line_id", post.getString("line_id"));
                item.put("message", orNull(post.optString("message")));
                item.put("fb_id", orNull(post.optString("fb_id")));
                item.put("country_code", JSONObject.NULL);
                item.put("pic", JSONObject.NULL);
                item.put("gender", orNull(post.optString("gender")));
                item.put("post_count", countPosts(post.getString("line_id")));
                item.put("tag_formatted", orNull(String.join(",", tagValues)));
                String birthday = post.optString("birthday");
                item.put("age", birthday.isEmpty() ? JSONObject.NULL
                        : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
                item.put("height", post.isNull("height") ? JSONObject.NULL : post.getInt("height"));
                data.put(item);
            }
        }
        return data;
    }

    private int countPosts(String lineId) {
        int count = 0;
        for (JSONObject post : posts) {
            if (lineId.equals(post.optString("line_id"))) {
                count++;
            }
        }
        return count;
    }

    private static Object orNull(String value) {
        return value.isEmpty() ? JSONObject.NULL : value;
    }

    /** Runs alone: java server.ReplacementServer [posts.json], from the project's folder. */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer("block-token", "block-password");
        if (args.length > 0) {
            server.loadPosts(args[0]);
        }
        server.start();
        System.out.println("Listening on https://localhost:" + PORT);
    }
}
