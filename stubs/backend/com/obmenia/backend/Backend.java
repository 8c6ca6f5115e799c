/*
 * Stand-in for the SDK's backend, for tests and the example game only: a small in-memory HTTP
 * server that answers the SDK's form POSTs from what they carry and what it has stored. It is
 * not the real service. Run it alone with: java com.obmenia.backend.Backend <port>
 */
package com.obmenia.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
    /** One request: its path, its query and form parameters, and the raw form body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    /** Answers one kind of request ("do" or "op" value) with a reply object, turned into JSON. */
    public interface Handler {
        Object handle(Request request);
    }

    /** Answers a GET of a path with a page or a file. */
    public interface PageHandler {
        byte[] handle(Request request);
    }

    private static Backend shared;

    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, PageHandler> pages = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    public final Users users = new Users(this);
    public final Core core = new Core(this);
    public final ChannelApi channel = new ChannelApi(this);
    public final UpdateApi update = new UpdateApi(this);
    public final LoginApi login = new LoginApi(this);
    public final TencentApi tencent = new TencentApi(this);
    public final PayApi pay = new PayApi(this);
    public final AccountApi account = new AccountApi(this);
    public final GiftApi gift = new GiftApi(this);

    public Backend() {
        core.register();
        users.register();
        channel.register();
        update.register();
        login.register();
        tencent.register();
        pay.register();
        account.register();
        gift.register();
    }

    /** The one stand-in of this class loader, started on a free port on first use. */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = new Backend();
            shared.start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        Backend backend = new Backend();
        backend.start(port);
        System.out.println("[backend] listening on " + backend.url());
    }

    public synchronized void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on " + port, e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets every account, session, order and report, as a new backend would. */
    public void reset() {
        received.clear();
        users.reset();
        core.reset();
        channel.reset();
        update.reset();
        login.reset();
        tencent.reset();
        pay.reset();
        account.reset();
        gift.reset();
    }

    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    public void page(String path, PageHandler handler) {
        pages.put(path, handler);
    }

    /** The requests received so far whose do, op or path is name. */
    public List<Request> received(String name) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (name.equals(r.get("do")) || name.equals(r.get("op")) || name.equals(r.path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(body, params);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body);
        received.add(request);
        byte[] reply;
        String type = "application/json; charset=utf-8";
        PageHandler page = pages.get(request.path);
        String name = params.containsKey("do") ? params.get("do") : params.get("op");
        Handler handler = name == null ? handlers.get(request.path) : handlers.get(name);
        try {
            if (page != null && name == null) {
                reply = page.handle(request);
                type = request.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
            } else if (handler != null) {
                reply = gson.toJson(handler.handle(request)).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = gson.toJson(fail("unknown request " + (name == null ? request.path : name)))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = gson.toJson(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * Splits a form or query string: each pair splits at its first "=", and both sides are
     * URL-decoded.
     */
    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** {"ret":1,"msg":"success"} with the given fields beside. */
    public static Map<String, Object> ok(Object... fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", 1);
        reply.put("msg", "success");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            reply.put((String) fields[i], fields[i + 1]);
        }
        return reply;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", 0);
        reply.put("msg", msg);
        return reply;
    }

    /** A JSON object from name, value pairs. */
    public static Map<String, Object> map(Object... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    public static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> copy(Map<String, Object> m) {
        return new HashMap<>(m);
    }
}
