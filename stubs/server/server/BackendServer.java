/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers each action parser.ServerApi sends (POST /<action>, form or multipart fields) with what
 * Backend computes, encoded the way ResponseParser decodes it, and serves the files under
 * stubs/server/files (GET /files/<path>). Launch and the tests start it; start points the
 * settings that the DemoTool stand-in reads at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

public final class BackendServer {

    /** The catalogue and the served files, relative to the project folder that the tests run in. */
    private static final String CATALOGUE = "stubs/server/catalogue.json";
    private static final File FILES = new File("stubs/server/files");

    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Backend backend;
    private final AtomicInteger replyNo = new AtomicInteger();

    private BackendServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8));
        backend = new Backend(url(), catalogue);
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        System.setProperty("demotool.addUrl", url());
        System.setProperty("demotool.keyCode", catalogue.getString("key_code"));
        System.setProperty("demotool.keyNum", "1");
    }

    /**
     * Starts the server on a free port, with a fresh catalogue and no state, and returns its
     * address; DemoTool's settings (demotool.addUrl, demotool.keyCode, demotool.keyNum "1") point
     * the app at it. A server still running is stopped first.
     */
    public static synchronized String start() throws Exception {
        stop();
        running = new BackendServer();
        return running.url();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.threads.shutdownNow();
            running = null;
        }
    }

    /** Marks an order paid as Alipay or WeChat Pay would tell the server; false if there is none to pay. */
    public static synchronized boolean completeOrder(String orderNo) throws Exception {
        return running.backend.completeOrder(orderNo);
    }

    private String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
            } else {
                readQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String action = path.substring(1);
            JSONObject reply = backend.handle(action, params, files);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no action " + action).getBytes(StandardCharsets.UTF_8));
            } else if (Backend.encoded(action)) {
                exchange.getResponseHeaders().add("X-NO", String.valueOf(replyNo.incrementAndGet()));
                exchange.getResponseHeaders().add("X-TS", String.valueOf(Backend.now()));
                exchange.getResponseHeaders().add("X-APPID", params.getOrDefault("app_id", ""));
                exchange.getResponseHeaders().add("X-UID", params.getOrDefault("uid", params.getOrDefault("user_id", "")));
                send(exchange, 200, "text/plain; charset=utf-8", encode(reply.toString()));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Base64 of the zlib-deflated text: ResponseParser inflates what it decodes. */
    private static byte[] encode(String json) {
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.getEncoder().encode(out.toByteArray());
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] upload = backend.upload(name);
        if (upload != null) {
            send(exchange, 200, "application/octet-stream", upload);
            return;
        }
        File file = new File(FILES, name).getCanonicalFile();
        if (!file.getPath().startsWith(FILES.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become fields, parts with a file name become files under their field name. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
