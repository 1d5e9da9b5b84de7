// Stand-in for the sticker upload and sticker image servers, which can't be had here: a small HTTP server on this machine that keeps uploaded sticker images (POST /img?hash=&name=) and hands them out again (GET /img/<id>); start() points the settings jalberio.sticker.url and jalberio.sticker.fetch.url at it.
package stickerhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import loopback.LoopbackHttp;

public final class StickerHostStandIn {
    private static final int MAX_BYTES = 32 * 1024 * 1024;
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StickerHostStandIn() {
    }

    /** Starts the server once (on a free port of this machine) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = LoopbackHttp.create();
            server.createContext("/img", StickerHostStandIn::handle);
            server.start();
        }
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("jalberio.sticker.url", url);
        System.setProperty("jalberio.sticker.fetch.url", url + "img/");
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        IMAGES.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) || "PUT".equals(exchange.getRequestMethod())) {
            Map<String, String> query = LoopbackHttp.query(exchange.getRequestURI().getRawQuery());
            String hash = query.getOrDefault("hash", "");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readNBytes(MAX_BYTES + 1);
            }
            if (hash.isEmpty() || body.length == 0 || body.length > MAX_BYTES) {
                LoopbackHttp.send(exchange, 400, "text/plain", "bad sticker".getBytes(StandardCharsets.UTF_8));
                return;
            }
            IMAGES.put(hash, body);
            String name = query.getOrDefault("name", "").replace("\\", "\\\\").replace("\"", "\\\"");
            String json = "{\"filename\":\"" + hash + "\",\"metadata\":{\"name\":\"" + name + "\",\"tags\":[]}}";
            LoopbackHttp.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = path.startsWith("/img/") ? path.substring("/img/".length()) : "";
        byte[] image = IMAGES.get(id);
        if (image == null) {
            LoopbackHttp.send(exchange, 404, "text/plain", "no such sticker".getBytes(StandardCharsets.UTF_8));
        } else {
            LoopbackHttp.send(exchange, 200, "application/octet-stream", image);
        }
    }
}
