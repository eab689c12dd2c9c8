/*
 * An embedded HTTP server answers each request by reading its data folder again, so edited files
 * take effect without a restart. start() must run before baseUrl(), since the port is only known
 * once the server is bound. Every request's raw path and query is appended to requests() before
 * routing. Any RuntimeException while routing becomes a 500 JSON error. A HEAD request gets the
 * same status and Content-Length but no body. Worker threads are daemons, so they never keep the
 * JVM alive.
 */
package listings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the listings service: serves user codes, M3U playlists, the programme guide,
 * streams and logos from its data files, on 127.0.0.1 (free port).
 *
 * GET /tv-api/{code}        data/users.json: 404 unknown, 403 inactive, 500 a record without status,
 *                           200 {"m3u": [...], "json": ...}
 * GET /m3u/{file}           data/m3u/{file}, "{base}" replaced with baseUrl()
 * GET /epg/{guide}/2?days=N data/epg/{guide}.json; "start"/"stop" (minutes from the minute the
 *                           server started, so start -30/stop 30 spans its first half hour) become
 *                           "start_utc"/"stop_utc" (UTC seconds); programmes starting more than
 *                           N days ahead are dropped. Invalid JSON is sent as is.
 * GET /stream/{name}.m3u8   live HLS playlist with one segment {name}/seg0.ts
 * GET /stream/{name}/seg{k}.ts, /stream/{name}.ts   MPEG-TS null packets
 * GET /logo/{file}.png      data/logo/{file}.png
 * Streams are known when a data/m3u file names them.
 */
public class ListingsServer {

    private static final String JSON = "application/json";

    private final File dataDir;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    /** The minute the server started, in UTC seconds: the guide's offsets count from it. */
    private long startedAt;

    public ListingsServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public ListingsServer start() throws IOException {
        startedAt = System.currentTimeMillis() / 60000 * 60;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "listings-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            route(ex, path, query);
        } catch (RuntimeException e) {
            send(ex, 500, JSON, "{\"error\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, String query) throws IOException {
        if (path.startsWith("/tv-api/")) {
            userUrls(ex, decode(path.substring("/tv-api/".length())));
        } else if (path.startsWith("/m3u/")) {
            File f = dataFile("m3u", decode(path.substring("/m3u/".length())));
            if (f == null) {
                notFound(ex);
            } else {
                send(ex, 200, "audio/x-mpegurl", withBase(read(f)));
            }
        } else if (path.startsWith("/epg/") && path.endsWith("/2")) {
            String guide = decode(path.substring("/epg/".length(), path.length() - "/2".length()));
            guide(ex, guide, query);
        } else if (path.startsWith("/stream/")) {
            stream(ex, path.substring("/stream/".length()));
        } else if (path.startsWith("/logo/") && path.endsWith(".png")) {
            File f = dataFile("logo", decode(path.substring("/logo/".length())));
            if (f == null) {
                notFound(ex);
            } else {
                send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            }
        } else {
            notFound(ex);
        }
    }

    private void userUrls(HttpExchange ex, String code) throws IOException {
        JsonObject users = JsonParser.parseString(read(new File(dataDir, "users.json"))).getAsJsonObject();
        JsonElement user = users.get(code);
        if (user == null || !user.isJsonObject()) {
            notFound(ex);
            return;
        }
        JsonObject u = user.getAsJsonObject();
        if (!"active".equals(u.get("status").getAsString())) {
            send(ex, 403, JSON, "{\"error\":\"inactive\"}");
            return;
        }
        JsonArray m3u = new JsonArray();
        for (JsonElement file : u.getAsJsonArray("m3u")) {
            m3u.add(baseUrl() + "/m3u/" + file.getAsString());
        }
        JsonObject body = new JsonObject();
        body.add("m3u", m3u);
        body.addProperty("json", baseUrl() + "/epg/" + u.get("guide").getAsString() + "/");
        send(ex, 200, JSON, new Gson().toJson(body));
    }

    private void guide(HttpExchange ex, String name, String query) throws IOException {
        File f = dataFile("epg", name + ".json");
        if (f == null) {
            notFound(ex);
            return;
        }
        JsonArray channels;
        try {
            channels = JsonParser.parseString(withBase(read(f))).getAsJsonArray();
        } catch (RuntimeException e) {
            send(ex, 200, JSON, Files.readAllBytes(f.toPath()));
            return;
        }
        int days = 4;
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("days=")) {
                    try {
                        days = Integer.parseInt(param.substring("days=".length()));
                    } catch (NumberFormatException ignored) {
                        // keep the default
                    }
                }
            }
        }
        long now = System.currentTimeMillis() / 1000;
        long limit = now + days * 86400L;
        JsonArray out = new JsonArray();
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            JsonArray programmes = new JsonArray();
            for (JsonElement p : channel.getAsJsonArray("programme")) {
                JsonObject prog = p.getAsJsonObject().deepCopy();
                long start = startedAt + prog.remove("start").getAsLong() * 60;
                long stop = startedAt + prog.remove("stop").getAsLong() * 60;
                if (start > limit) {
                    continue;
                }
                prog.addProperty("start_utc", start);
                prog.addProperty("stop_utc", stop);
                programmes.add(prog);
            }
            JsonObject c = new JsonObject();
            c.add("tvg_id", channel.get("tvg_id"));
            c.add("programme", programmes);
            out.add(c);
        }
        send(ex, 200, JSON, new Gson().toJson(out));
    }

    private void stream(HttpExchange ex, String rest) throws IOException {
        if (rest.endsWith(".m3u8")) {
            String name = rest.substring(0, rest.length() - ".m3u8".length());
            if (!knownStream(name + ".m3u8")) {
                notFound(ex);
                return;
            }
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                    + "#EXTINF:10.0,\n" + name + "/seg0.ts\n";
            send(ex, 200, "application/vnd.apple.mpegurl", playlist);
            return;
        }
        int slash = rest.indexOf('/');
        boolean known;
        if (slash > 0) {
            known = rest.substring(slash + 1).matches("seg\\d+\\.ts") && knownStream(rest.substring(0, slash) + ".m3u8");
        } else {
            known = rest.endsWith(".ts") && knownStream(rest);
        }
        if (!known) {
            notFound(ex);
            return;
        }
        byte[] ts = new byte[20 * 188];
        for (int i = 0; i < 20; i++) {
            int o = i * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = 0x10;
            for (int j = 4; j < 188; j++) {
                ts[o + j] = (byte) 0xFF;
            }
        }
        send(ex, 200, "video/mp2t", ts);
    }

    /** A stream is known when some playlist in data/m3u has a line ending in /stream/{file}. */
    private boolean knownStream(String file) throws IOException {
        File[] lists = new File(dataDir, "m3u").listFiles();
        if (lists == null || file.contains("/")) {
            return false;
        }
        for (File list : lists) {
            for (String line : read(list).split("\\r?\\n")) {
                if (line.trim().endsWith("/stream/" + file)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The file dataDir/dir/name, or null when it is missing or the name leaves the folder. */
    private File dataFile(String dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(dataDir, dir), name);
        return f.isFile() ? f : null;
    }

    private String withBase(String text) {
        return text.replace("{base}", baseUrl());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, JSON, "{\"error\":\"not found\"}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/listings/data");
        ListingsServer server = new ListingsServer(dir).start();
        System.out.println(server.baseUrl());
    }
}
