/*
 * Stand-in for the vendor's API server, which can't be had here: a JDK HTTP server on 127.0.0.1
 * that answers the four methods Cheoa calls with JSON {code, message, data}, computed from the
 * request and what it holds, and serves the latest app's APK file.
 */
package vendor_api_server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    private final HttpServer server;
    private final int latestCode;

    /** Every request received: its method and parameters, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Each IMEI's last position (monitor.putLngLat) and last heartbeat (monitor.putHeart). */
    public final Map<String, Map<String, String>> positions = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> heartbeats = new ConcurrentHashMap<>();
    /** Each card tap recorded by passenger.updateRegularInfoStatusByMachine. */
    public final List<Map<String, String>> cardTaps = new CopyOnWriteArrayList<>();

    public ApiServer(int latestCode, byte[] latestApk) throws IOException {
        this.latestCode = latestCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/interface", this::answer);
        server.createContext("/apk/", exchange -> send(exchange, "application/vnd.android.package-archive", latestApk));
        server.start();
    }

    /** The host name to give ApiClient: the method name is appended to it. */
    public String hostName() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/interface?method=";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        requests.add(params);
        String method = params.getOrDefault("method", "");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        if (!params.containsKey("store")) {
            body.put("code", -1);
            body.put("message", "no store channel: log in again");
        } else if (method.equals("appUpdate.getLatestApp")) {
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("code", latestCode);
            app.put("appUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/cheoa-" + latestCode + ".apk");
            body.put("message", "latest app " + latestCode + ", yours " + params.get("versionCode"));
            body.put("data", app);
        } else if (method.equals("monitor.putLngLat") || method.equals("monitor.putHeart")) {
            (method.equals("monitor.putLngLat") ? positions : heartbeats).put(params.get("imei"), params);
            body.put("message", method + " kept for " + params.get("imei"));
        } else if (method.equals("passenger.updateRegularInfoStatusByMachine")) {
            cardTaps.add(params);
            body.put("message", "card " + params.get("cardId") + " tapped on " + params.get("imei"));
        } else {
            body.put("code", 404);
            body.put("message", "unknown method " + method);
        }
        send(exchange, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
