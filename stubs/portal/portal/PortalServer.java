/* Stand-in for the residents' portal server, and for the marketplace and push hosts the app names: a small working
 * replacement on 127.0.0.1 whose state lives in memory, seeded from seed.txt beside this file. */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class PortalServer {

    /** One request: its lower-cased path (no leading slash), its query and form parameters, and its body. */
    public static class Req {
        public String path;
        public final Map<String, String> q = new HashMap<>();
        public String body = "";
        /** The Cookie header as sent, and a Set-Cookie value to answer with. */
        public String cookies = "";
        public String setCookie;

        public String get(String name) {
            String v = q.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }
    }

    /** An answer is a String (XML, or HTML for pages) or a byte[] (an image). */
    public interface Route {
        Object answer(Req r) throws Exception;
    }

    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private int nextId = 1000;

    /** Starts a server on a free port of 127.0.0.1 and points the app's settings at it. */
    public static PortalServer start() throws IOException {
        PortalServer s = new PortalServer();
        s.reset();
        Portal.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newFixedThreadPool(4));
        s.http.start();
        System.setProperty("portal.url", s.url() + "mobile/");
        System.setProperty("market.url", s.url() + "marketplace/");
        System.setProperty("push.url", s.url() + "push/prod/push-notification");
        return s;
    }

    /** Drops all changes: the tables are the seed's again. */
    public synchronized void reset() throws IOException {
        tables.clear();
        load(System.getProperty("portal.seed", "stubs/portal/portal/seed.txt"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route under a path, matched case-insensitively. */
    public void on(String path, Route route) {
        routes.put(path.toLowerCase(Locale.ROOT), route);
    }

    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose fields equal the given name/value pairs. */
    public List<Map<String, String>> rows(String table, String... pairs) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= pairs[i + 1].equals(row.get(pairs[i]));
            }
            if (match) out.add(row);
        }
        return out;
    }

    public Map<String, String> first(String table, String... pairs) {
        List<Map<String, String>> found = rows(table, pairs);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Seed format: a line "[table]" starts a table; each following line is a row of name=value fields, each after the first
     * starting with '|' (a '|' not followed by a name and '=' belongs to the value). */
    private void load(String file) throws IOException {
        List<Map<String, String>> current = null;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                current = table(line.substring(1, line.indexOf(']')));
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (String field : line.split("\\|(?=\\w+=)")) {
                int eq = field.indexOf('=');
                row.put(field.substring(0, eq), field.substring(eq + 1));
            }
            current.add(row);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
        parse(ex.getRequestURI().getRawQuery(), r.q);
        try (InputStream in = ex.getRequestBody()) {
            r.body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) r.cookies = cookies;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.body, r.q);
        Object answer;
        String contentType = "text/xml; charset=utf-8";
        int status = 200;
        try {
            Route route = routes.get(r.path);
            if (route != null) {
                answer = route.answer(r);
            } else if (r.path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                answer = placeholder(r.path);
            } else {
                status = 404;
                answer = "<error>not found</error>";
            }
        } catch (Exception e) {
            status = 500;
            answer = "<error>" + esc(String.valueOf(e)) + "</error>";
        }
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            contentType = "image/png";
        } else {
            String text = String.valueOf(answer);
            if (text.startsWith("<!DOCTYPE html") || text.startsWith("<html")) contentType = "text/html; charset=utf-8";
            else if (text.startsWith("{")) contentType = "application/json";
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(name.toLowerCase(Locale.ROOT), value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Escapes text for XML and HTML. */
    public static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** name="value" for each given field of the row, escaped. */
    public static String attrs(Map<String, String> row, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(' ').append(n).append("=\"").append(esc(row.get(n))).append('"');
        return sb.toString();
    }

    /** &lt;name&gt;value&lt;/name&gt; for each given field of the row, escaped. */
    public static String elems(Map<String, String> row, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append('<').append(n).append('>').append(esc(row.get(n))).append("</").append(n).append('>');
        return sb.toString();
    }

    /** A 16x16 solid grey PNG, for a photo that is not there. */
    static final byte[] PLACEHOLDER = png(16, 16, 0x9E, 0x9E, 0x9E);

    /** A 16x16 PNG of one solid colour for an image path: its hue comes from the path, so each image keeps its own colour,
     * and a strong one that shows on the screens' grey. */
    static byte[] placeholder(String path) {
        float hue = Math.floorMod(path.hashCode(), 360) / 60f;
        int high = 220, low = 50, up = (int) (low + (high - low) * (hue % 1)), down = high + low - up;
        int[][] sextants = {{high, up, low}, {down, high, low}, {low, high, up}, {low, down, high}, {up, low, high}, {high, low, down}};
        int[] rgb = sextants[(int) hue];
        return png(16, 16, rgb[0], rgb[1], rgb[2]);
    }

    /** A small page with a heading and a paragraph, for a file or page the seed names. */
    static String page(String title, String text) {
        return "<html><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    private static byte[] png(int w, int h, int r, int g, int b) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    /** Starts the stand-in alone and prints its address, until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println("portal stand-in at " + start().url());
    }
}
