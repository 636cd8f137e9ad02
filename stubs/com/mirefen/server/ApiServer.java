/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * The JSON API on 127.0.0.1:port. POST (any path): {"method","user_sn","params"} →
 * {"status":{"code","msg"},"<method>":result}. GET /files/&lt;name&gt; (images), /pages/&lt;name&gt; (HTML).
 */
public class ApiServer {
    /** The app's own settings file, relative to the working directory. */
    public static final String CONFIG = "src/main/assets/config.properties";

    private static ApiServer instance;

    private final int port;
    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Action> actions = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private ApiServer(int port) throws IOException {
        this.port = port;

        // ==== Modules: one line per module class (each has `static void register(ApiServer)`) ====
        AccountActions.register(this);
        HomeActions.register(this);
        ClientActions.register(this);
        InstallActions.register(this);
        DeviceActions.register(this);
        FactoryActions.register(this);
        PayActions.register(this);
        UserActions.register(this);
        // ==== end of modules ====

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per JVM on 127.0.0.1:port; later calls return the running instance. */
    public static synchronized ApiServer start(int port) {
        if (instance == null) {
            try {
                instance = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot start API server on port " + port, e);
            }
        }
        return instance;
    }

    /** The running instance, or null if not started. */
    public static synchronized ApiServer get() {
        return instance;
    }

    /** Starts on the port of serverUrl in src/main/assets/config.properties and keeps running. */
    public static void main(String[] args) throws Exception {
        start(portFromConfig());
        System.out.println("API server on " + urlFromConfig());
        Thread.currentThread().join();   // the server's thread is a daemon
    }

    /** The serverUrl setting of src/main/assets/config.properties. */
    public static String urlFromConfig() {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(CONFIG), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + Paths.get(CONFIG).toAbsolutePath(), e);
        }
        String url = p.getProperty("serverUrl");
        if (url == null) throw new IllegalStateException("no serverUrl in " + CONFIG);
        return url.trim();
    }

    /** The port of serverUrl in src/main/assets/config.properties (80 if it names none). */
    public static int portFromConfig() {
        int port = URI.create(urlFromConfig()).getPort();
        return port == -1 ? 80 : port;
    }

    /** Adds an API method; a name registered twice is a programming error. */
    public void register(String method, Action a) {
        if (actions.putIfAbsent(method, a) != null) {
            throw new IllegalStateException("method registered twice: " + method);
        }
    }

    public Store store() {
        return store;
    }

    /** "http://127.0.0.1:<port>" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("POST".equals(verb)) {
                String reply;
                try {
                    reply = dispatch(new String(body, StandardCharsets.UTF_8), baseUrl(ex));
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(verb) && path.startsWith("/files/")) {
                byte[] img = store.image(path.substring("/files/".length()));
                if (img == null) notFound(ex);
                else send(ex, 200, Store.isPng(img) ? "image/png" : "image/jpeg", img);
            } else if ("GET".equals(verb) && path.startsWith("/pages/")) {
                String html = store.page(path.substring("/pages/".length()));
                if (html == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        }
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? baseUrl() : "http://" + host.trim();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- JSON dispatch ----

    private String dispatch(String body, String baseUrl) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return gson.toJson(status("1", "请求格式错误"));
        }
        String method = string(req.get("method"));
        String sn = string(req.get("user_sn"));
        JsonElement p = req.get("params");
        JsonObject params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();

        Action action = actions.get(method);
        if (action == null) return gson.toJson(status("1", "未知的接口：" + method));

        synchronized (store) {
            JsonObject user = null;
            JsonObject reply;
            try {
                if (!method.equals("login") && !method.equals("register")) user = sessionUser(sn);
                JsonElement result = action.handle(new Call(params, user, store, baseUrl, sn));
                reply = status("0", "成功");
                if (result != null && !result.isJsonNull()) reply.add(method, result);
            } catch (ApiException e) {
                reply = status(e.code, e.msg);
            }
            return gson.toJson(reply);
        }
    }

    /** The user record of a current session, else "1011" (empty/unknown sn) or "2013" (replaced sn). */
    private JsonObject sessionUser(String sn) throws ApiException {
        if (sn.isEmpty()) throw new ApiException("1011", "请重新登录");
        String userId = store.sessionUser(sn);
        if (userId == null) {
            if (store.isReplaced(sn)) throw new ApiException("2013", "账号已在其他设备登录");
            throw new ApiException("1011", "请重新登录");
        }
        JsonObject user = store.find("users", "user_id", userId);
        if (user == null) {   // the user was deleted
            store.endSession(sn);
            throw new ApiException("1011", "请重新登录");
        }
        return user;
    }

    private static JsonObject status(String code, String msg) {
        JsonObject st = new JsonObject();
        st.addProperty("code", code);
        st.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("status", st);
        return o;
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
