/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on loopback, on the port
 * that AppConfig.baseUrl names. It answers the two calls of ApiClient from bypass-config.json
 * (${base} there becomes this server's address) and serves the placeholder pictures in pics/.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import mirario.AppConfig;

public class StubServer {
    private static final Path DIR = Paths.get("stubs", "server");

    public static HttpServer start() throws IOException {
        URI base = URI.create(AppConfig.baseUrl);
        JSONObject file = JSONObject.parseObject(new String(Files.readAllBytes(DIR.resolve("bypass-config.json")),
                StandardCharsets.UTF_8).replace("${base}", AppConfig.baseUrl));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        server.createContext(base.getPath() + "bypass/config", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = new JSONObject(true);
            String idToken = query.get("idToken");
            if (idToken == null || idToken.trim().isEmpty()) {
                reply.put("code", 401);
                reply.put("message", "缺少idToken");
            } else {
                JSONArray data = file.getJSONObject("configs").getJSONArray(query.get("clientType"));
                reply.put("code", 0);
                reply.put("message", "查询成功");
                reply.put("data", data == null ? new JSONArray() : data);
            }
            send(exchange, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(base.getPath() + "bypass/descIcon", exchange -> {
            JSONObject data = new JSONObject();
            data.put("descIcon", file.getString("descIcon"));
            JSONObject reply = new JSONObject(true);
            reply.put("code", 0);
            reply.put("data", data);
            send(exchange, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(base.getPath() + "pics/", exchange -> {
            Path picture = DIR.resolve("pics").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(picture)) {
                send(exchange, "image/png", Files.readAllBytes(picture));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
