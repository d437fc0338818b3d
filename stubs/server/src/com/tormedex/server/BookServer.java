// Stand-in for the app's book server: a JDK-only HTTP server answering the app's api/NNN requests, pages and files from stubs/server/data.
package com.tormedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BookServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer http;
    private final File files;
    private final Api api;

    private BookServer(HttpServer http, File data) throws IOException {
        this.http = http;
        this.files = new File(data, "file");
        this.api = new Api(data);
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free one) with the data folder stubs/server/data of the project. */
    public static BookServer start(int port) throws IOException {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File data = new File(d, "stubs/server/data");
            if (data.isDirectory()) return start(port, data);
        }
        throw new IOException("stubs/server/data not found above " + new File("").getAbsolutePath());
    }

    public static BookServer start(int port, File data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BookServer s = new BookServer(http, data);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address the app's server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The error reports the app has sent, in order. */
    public List<Map<String, String>> reports() {
        return api.reports;
    }

    /** Adds a chapter at the end of a book, so that the shelf update finds the book updated. Returns its id. */
    public String addChapter(String bookId, String name, String text) {
        return api.addChapter(bookId, name, text);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> p = new HashMap<>();
            params(x.getRequestURI().getRawQuery(), p);
            if ("POST".equals(x.getRequestMethod()))
                params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("api/")) {
                Object r = api.answer(path.substring(4), p, base);
                if (r == null) send(x, 404, "text/plain", "no such interface".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("page/")) {
                String html = api.page(path.substring(5), p);
                if (html == null) send(x, 404, "text/plain", new byte[0]);
                else send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("file/")) {
                file(x, path.substring(5));
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void params(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    /** Serves data/file/<path> (or a chapter added at run time) with Range support. */
    private void file(HttpExchange x, String path) throws IOException {
        byte[] added = api.addedChapter(path);
        File f = new File(files, path);
        if (added == null && (path.contains("..") || !f.isFile())) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        long len = added != null ? added.length : f.length();
        long from = 0, to = len - 1;
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            if (m.group(1).isEmpty()) from = Math.max(0, len - Long.parseLong(m.group(2)));
            else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= len || from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(x, 416, "text/plain", new byte[0]);
                return;
            }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] body = new byte[(int) (to - from + 1)];
        if (added != null) System.arraycopy(added, (int) from, body, 0, body.length);
        else try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            r.seek(from);
            r.readFully(body);
        }
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = Files.probeContentType(f.toPath());
        send(x, partial ? 206 : 200, path.endsWith(".txt") ? "text/plain; charset=utf-8"
                : type != null ? type : "application/octet-stream", body);
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
        x.close();
    }

    /** Runs alone: java com.tormedex.server.BookServer [port [dataDir]]. */
    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 0;
        BookServer s = a.length > 1 ? start(port, new File(a[1])) : start(port);
        System.out.println("book server stand-in at " + s.url());
    }
}
