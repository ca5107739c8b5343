/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers each action parser.ServerApi sends (POST /<action>, form or multipart fields) with what
 * Backend computes, encoded the way ResponseParser decodes it, and serves the files under
 * stubs/server/files (GET /files/<path>; an image the catalogue names that is not there is answered
 * with files/placeholder.png; a paged book's pages and contents are computed by BookFiles), and
 * keeps the files the app puts there (PUT /files/<path>, its
 * statistics), served back the same way; ranged requests get their part. It also answers the
 * video service's /vod/<vid> (BookFiles.playInfo) for the Aliyun SDK stand-in, whose address
 * (aliyun.vod.endpoint) it sets. Launch and the tests start it; start points the settings that
 * the DemoTool stand-in reads at it.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

public final class BackendServer {

    /** The catalogue and the served files, relative to the project folder that the tests run in. */
    private static final String CATALOGUE = "stubs/server/catalogue.json";
    private static final File FILES = new File("stubs/server/files");
    /** Served for an image that the catalogue names and the files do not hold (covers, ads). */
    private static final File PLACEHOLDER = new File(FILES, "placeholder.png");

    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Backend backend;
    /** The paged books' pages and contents (books/<id>/...). */
    private final BookFiles bookFiles;
    private final AtomicInteger replyNo = new AtomicInteger();
    /** Files under /files/ refused for a test (refuseFiles). */
    private volatile String refusedPrefix;
    /** The catalogue's text, to know the image paths it names. */
    private final String catalogueText;

    private BackendServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        catalogueText = new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8);
        JSONObject catalogue = new JSONObject(catalogueText);
        backend = new Backend(url(), catalogue);
        bookFiles = new BookFiles(catalogue);
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        System.setProperty("demotool.addUrl", url());
        System.setProperty("aliyun.vod.endpoint", url());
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

    /** The paths of the files the app has put on the server (PUT /files/<path>), in order. */
    public static synchronized List<String> receivedFiles() {
        return running.backend.received();
    }

    /** A file the app sent, by its path under /files/; null if none. */
    public static synchronized byte[] file(String path) {
        return running.backend.upload(path);
    }

    /** Refuses (HTTP 403) the files whose path under /files/ starts with prefix; null refuses none. */
    public static synchronized void refuseFiles(String prefix) {
        running.refusedPrefix = prefix;
    }

    private String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                // a file the app uploads (its statistics): kept, then served under its path
                backend.receive(path.substring("/files/".length()), readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/vod/")) {
                // the video service that the Aliyun SDK stand-in asks for a vid's encodings
                Map<String, String> query = new LinkedHashMap<>();
                readQuery(exchange.getRequestURI().getRawQuery(), query);
                JSONObject info = bookFiles.playInfo(path.substring("/vod/".length()), query, url());
                if (info == null) {
                    send(exchange, 403, "application/json", "{\"Code\":\"InvalidSecurityToken\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", info.toString().getBytes(StandardCharsets.UTF_8));
                }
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
        byte[] bookFile;
        try {
            bookFile = bookFiles.get(name);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        if (refusedPrefix != null && name.startsWith(refusedPrefix)) {
            send(exchange, 403, "text/plain", ("refused " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (bookFile != null) {
            sendRanged(exchange, bookFile);
            return;
        }
        byte[] upload = backend.upload(name);
        if (upload != null) {
            send(exchange, 200, "application/octet-stream", upload);
            return;
        }
        File file = new File(FILES, name).getCanonicalFile();
        if (!file.isFile() && name.endsWith(".png") && catalogueText.contains(name + "\"")) {
            file = PLACEHOLDER.getCanonicalFile();
        }
        if (!file.getPath().startsWith(FILES.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            sendRanged(exchange, Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * A ranged request ("bytes=N-" or "bytes=N-M", as DownloadUtils.openRangeConnection sends it)
     * gets that part with 206, so that a download goes on where it stopped; others all of it.
     */
    private static void sendRanged(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            int start = Integer.parseInt(ends[0]);
            int end = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
            if (start >= bytes.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, "text/plain", new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
                send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, start, end + 1));
            }
            return;
        }
        send(exchange, 200, "application/octet-stream", bytes);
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
