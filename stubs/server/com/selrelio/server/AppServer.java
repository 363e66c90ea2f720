/*
 * A small working replacement of the app's server, for runs and tests on this machine. It listens
 * on 127.0.0.1 only and computes every answer from data.json and the request; pictures are served
 * from the pictures/ folder next to it.
 */
package com.selrelio.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    public static final int PAGE = 20;
    private final HttpServer server;
    private final JsonObject data;
    private final Path dir;

    /** Serves stubs/server (relative to the working directory, the project's folder). */
    public AppServer(int port) throws IOException { this(port, Paths.get("stubs", "server")); }

    public AppServer(int port, Path dir) throws IOException {
        this.dir = dir;
        data = new Gson().fromJson(Files.readString(dir.resolve("data.json")), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }
    public void stop() { server.stop(0); }
    public int getPort() { return server.getAddress().getPort(); }
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/pictures/")) { picture(ex, path.substring(10)); return; }
            if (!"POST".equals(method)) { send(ex, 404, "text/plain", "not found"); return; }
            Map<String, String> p = params(ex);
            JsonObject out;
            switch (path) {
                case "/app_data": out = appData(p); break;
                case "/categories": out = categories(p.get("parent_id")); break;
                case "/images":
                    int offset;
                    try { offset = Integer.parseInt(p.get("offset")); } catch (NumberFormatException e) { offset = -1; }
                    if (offset < 0) { send(ex, 400, "text/plain", "bad offset"); return; }
                    out = images(p.get("category_id"), offset); break;
                default: send(ex, 404, "text/plain", "not found"); return;
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString());
        } finally {
            ex.close();
        }
    }

    private JsonObject appData(Map<String, String> p) {
        JsonObject out = new JsonObject();
        boolean ok = data.get("package_name").getAsString().equals(p.get("package_name"));
        out.addProperty("statuscode", ok ? 1 : 0);
        if (!ok) return out;
        for (String k : new String[] {"ad_config", "app_config", "display_config", "extra_config"}) out.add(k, data.get(k));
        JsonObject meta = new JsonObject();
        meta.add("dash_categoryDatas", categories("0").get("dashCategoryDatas"));
        out.add("meta_data", meta);
        out.add("sponsored_apps", data.get("sponsored_apps"));
        return out;
    }

    /** DashCategoryDataList of the categories under parentId. */
    private JsonObject categories(String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("parent_id").getAsString().equals(parentId)) continue;
            list.add(pick(c, "category_id", "category_name", "category_image", "is_parent_id"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("statuscode", list.size() > 0 ? 1 : 0);
        out.add("dashCategoryDatas", list);
        return out;
    }

    /** Category: at most PAGE pictures of categoryId from offset on. */
    private JsonObject images(String categoryId, int offset) {
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement e : data.getAsJsonArray("images")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("category_id").getAsString().equals(categoryId)) continue;
            if (i++ >= offset && list.size() < PAGE) list.add(pick(m, "id", "name", "image_path"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("statuscode", list.size() > 0 ? 1 : 0);
        out.add("imageData", list);
        return out;
    }

    private void picture(HttpExchange ex, String name) throws IOException {
        boolean bad = !name.matches("[\\w .-]+") || name.contains("..");
        Path f = bad ? null : dir.resolve("pictures").resolve(name);
        if (bad || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", "not found"); return; }
        String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    /** Form-encoded body params, plus any in the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (s.isEmpty()) continue;
            int eq = s.indexOf('=');
            String k = eq < 0 ? s : s.substring(0, eq), v = eq < 0 ? "" : s.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Usage: AppServer [port (default 8089, 0 = any free)] [folder (default stubs/server)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AppServer s = args.length > 1 ? new AppServer(port, Paths.get(args[1])) : new AppServer(port);
        s.start();
        System.out.println("Serving " + s.getBaseUrl());
    }
}
