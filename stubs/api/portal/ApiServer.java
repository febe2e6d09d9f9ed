// Stand-in for the portal's web API (the real server can't be had): serves the endpoints of
// NetworkCalls/webRequests.java under /api/, each area registering its own from its class.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Store store = new Store();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::serve);
        http.createContext("/files/", x -> serveFile(x, "exports/"));
        // the files the portal keeps, under the paths the app loads them from
        http.createContext("/public/asset/files/", x -> serveFile(x, ""));
        http.createContext("/storage/app/asset/", x -> serveFile(x, ""));
        // Each area registers its endpoints here, one line each.
        AuthApi.register(this);
        Files.register(this);
        AccountsApi.register(this);
        ReportsApi.register(this);
        PackagesApi.register(this);
        GroupsApi.register(this);
        ExtrasApi.register(this);
        SecurityApi.register(this);
        SmsApi.register(this);
        ProfileApi.register(this);
        NotificationsApi.register(this);
        ManagementApi.register(this);
    }

    /** Starts the stand-in alone: the argument is the port, 8080 by default. */
    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web API stand-in serving " + s.baseUrl());
    }

    /** Starts a server with a fresh store on the port (0 = a free one). */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** A kept file: the folder followed by the path after the context's (exports/ for /files/). */
    private void serveFile(HttpExchange x, String folder) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] bytes = store.files().get(folder + path.substring(x.getHttpContext().getPath().length()));
        if (bytes == null) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
        int code = 200;
        String out;
        try {
            if (endpoint == null) {
                code = 404;
                out = GSON.toJson(Reply.status(-404, "Unknown endpoint " + path));
            } else {
                Request r = new Request(x, store);
                synchronized (store) {
                    Object reply;
                    try {
                        reply = endpoint.handle(r);
                    } catch (Reply.Stop stop) {
                        reply = stop.reply;
                    }
                    out = GSON.toJson(reply);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }
}
