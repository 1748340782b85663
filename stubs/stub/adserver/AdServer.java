/*
 * Stand-in for the ad server (an ad service, not rebuilt here): a small HTTP server on 127.0.0.1 that serves, from the JSON file
 * given to it ({"global": {...}, "positions": {"<adPosId>": {...}}}), the global config (GET /config/global) and each position's
 * config (GET /config/position?adPosId=..., 404 for an unknown position), and keeps the statistics events posted to it
 * (POST /statistics).
 */
package stub.adserver;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    private final HttpServer server;
    private final JSONObject config;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private AdServer(int port, JSONObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/global", exchange -> answer(exchange, config.optJSONObject("global")));
        server.createContext("/config/position", exchange -> {
            String adPosId = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("adPosId");
            JSONObject positions = config.optJSONObject("positions");
            answer(exchange, positions == null || adPosId == null ? null : positions.optJSONObject(adPosId));
        });
        server.createContext("/statistics", exchange -> {
            try {
                events.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                answer(exchange, new JSONObject());
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * 在 127.0.0.1:port 上按 configFile 提供配置
     */
    public static AdServer start(int port, File configFile) throws IOException, JSONException {
        return new AdServer(port, new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)));
    }

    /**
     * 收到的统计事件，按到达顺序
     */
    public List<JSONObject> getEvents() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    /** body 为 null 时答 404 */
    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
