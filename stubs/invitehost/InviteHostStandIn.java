// Stand-in for the invite short-link server, which can't be had here: a small HTTP server on this machine that keeps invite links under short keys (POST . with the link entity -> {"key"}, the same key again for the same owner and link, GET .?key= -> the entity, DELETE .?key=&token= by its owner); start() points the setting jalberio.invite.url at it.
package invitehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import loopback.LoopbackHttp;

public final class InviteHostStandIn {
    private static final int MAX_BYTES = 64 * 1024;
    private static final String KEY_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Short key -> the stored entity, its owner's token and when it expires (ms). */
    private static final Map<String, Object[]> LINKS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private InviteHostStandIn() {
    }

    /** Starts the server once (on a free port of this machine) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = LoopbackHttp.create();
            server.createContext("/", InviteHostStandIn::handle);
            server.start();
        }
        String url = "http://localhost:" + server.getAddress().getPort() + "/kv/";
        System.setProperty("jalberio.invite.url", url);
        return url;
    }

    /** True while the server holds a live link under [key]. */
    public static boolean holds(String key) {
        return live(key) != null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackHttp.query(exchange.getRequestURI().getRawQuery());
        String key = query.getOrDefault("key", "");
        try {
            switch (exchange.getRequestMethod()) {
                case "POST": {
                    JSONObject entity;
                    try (InputStream in = exchange.getRequestBody()) {
                        entity = new JSONObject(new String(in.readNBytes(MAX_BYTES), StandardCharsets.UTF_8));
                    }
                    if (entity.optString("greeting").isEmpty()) {
                        send(exchange, 400, "{\"error\":\"no link\"}");
                        return;
                    }
                    long ttl = Math.max(entity.optLong("ttl", 0), 0);
                    String token = (String) entity.remove("token");
                    String held = heldKey(entity.optString("greeting"), token);
                    if (held != null) {
                        send(exchange, 200, new JSONObject().put("key", held).toString());
                        return;
                    }
                    String newKey = newKey();
                    LINKS.put(newKey, new Object[] {entity, token == null ? "" : token, System.currentTimeMillis() + ttl * 1000});
                    send(exchange, 200, new JSONObject().put("key", newKey).toString());
                    return;
                }
                case "GET": {
                    Object[] link = live(key);
                    if (link == null) send(exchange, 404, "{}");
                    else send(exchange, 200, link[0].toString());
                    return;
                }
                case "DELETE": {
                    Object[] link = live(key);
                    boolean owner = link != null && !((String) link[1]).isEmpty() && link[1].equals(query.get("token"));
                    if (owner) LINKS.remove(key);
                    send(exchange, 200, new JSONObject().put("result", owner).toString());
                    return;
                }
                default:
                    send(exchange, 405, "{}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"bad json\"}");
        }
    }

    private static Object[] live(String key) {
        Object[] link = LINKS.get(key);
        if (link != null && (long) link[2] < System.currentTimeMillis()) {
            LINKS.remove(key);
            return null;
        }
        return link;
    }

    /** The key under which the same owner already keeps the same link, if any. */
    private static String heldKey(String greeting, String token) {
        if (token == null || token.isEmpty()) return null;
        for (String key : LINKS.keySet()) {
            Object[] link = live(key);
            if (link != null && token.equals(link[1]) && greeting.equals(((JSONObject) link[0]).optString("greeting"))) return key;
        }
        return null;
    }

    private static String newKey() {
        String key;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            key = b.toString();
        } while (LINKS.containsKey(key));
        return key;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        LoopbackHttp.send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
