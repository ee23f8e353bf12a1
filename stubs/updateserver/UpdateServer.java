/* Stand-in for the MSaaS update server (see README): version, meta and file answers built from a data folder. */
package updateserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /version?app_id&app_version: versions/APP_ID.json's channel, webapp and metadata_version,
 * with its APK only when app_version is older than its android_release_ver. GET /meta?app_id:
 * meta/APP_ID.json. GET /files/NAME.zip: the folder web/NAME, zipped. An unknown app_id answers
 * code 1.
 */
public final class UpdateServer {
    private UpdateServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/version", exchange -> answer(exchange, version(exchange, data)));
        server.createContext("/meta", exchange -> answer(exchange, meta(exchange, data)));
        server.createContext("/files/", exchange -> zip(exchange, data));
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JsonObject read(File file) throws IOException {
        return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : null;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static boolean older(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static JsonObject version(HttpExchange exchange, File data) throws IOException {
        Map<String, String> params = query(exchange);
        JsonObject version = read(new File(data, "versions/" + params.get("app_id") + ".json"));
        if (version == null) {
            return reply(1, "unknown app_id", null);
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject answer = new JsonObject();
        answer.add("channel", version.get("channel"));
        if (older(params.getOrDefault("app_version", "0"), version.get("android_release_ver").getAsString())) {
            answer.addProperty("apk_url", base + version.get("android_apk_url").getAsString());
        }
        if (version.has("webapp")) {
            answer.addProperty("webapp_zip_url", base + "/files/" + version.get("webapp").getAsString() + ".zip");
            answer.add("webapp_version", version.get("webapp_version"));
        }
        answer.add("metadata_version", version.get("metadata_version"));
        return reply(0, "ok", answer);
    }

    private static JsonObject meta(HttpExchange exchange, File data) throws IOException {
        String appId = query(exchange).get("app_id");
        JsonObject meta = read(new File(data, "meta/" + appId + ".json"));
        if (meta == null) {
            return reply(1, "unknown app_id", null);
        }
        JsonObject reply = reply(0, "ok", meta);
        reply.add("metadata_version", read(new File(data, "versions/" + appId + ".json")).getAsJsonObject("metadata_version").get(appId));
        return reply;
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void zip(HttpExchange exchange, File data) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length()).replace(".zip", "");
        File folder = new File(data, "web/" + name);
        if (!folder.isDirectory()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        try (ZipOutputStream out = new ZipOutputStream(exchange.getResponseBody())) {
            for (File file : folder.listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
    }
}
