// Stand-in for the app's backend (/online_mp3_app/api/v1/<endpoint>, /mos) and the ad SDK's server (sdk/*, consent, tracking).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One HTTP server on 127.0.0.1 that answers the app and its ad SDK from data.json and records every hit.
 */
public final class StandInServer {

    /** One parsed request: decoded fields (the Base64 "data" JSON, form fields or a JSON body) and file parts. */
    static final class Request {
        String method;
        final Map<String, String> query = new LinkedHashMap<>();
        JSONObject fields = new JSONObject();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        /** A field as text; missing or JSON null gives "". */
        String field(String key) {
            return fields.isNull(key) ? "" : fields.optString(key, "");
        }
    }

    /** An answer: status, content type, bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final JSONObject data;
    private final Backend backend;
    private final Map<String, List<JSONObject>> hits = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private int adCounter;

    private StandInServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        backend = new Backend(this);
        http.start();
    }

    /** Starts on a free port with stubs/server/data.json (or the file named by -Dstandin.data). */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, findData());
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        try {
            return new StandInServer(port, new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        } catch (org.json.JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live seed data; a test may change it (e.g. the "mos" answer or the ad units) before the app asks. */
    public JSONObject data() {
        return data;
    }

    /**
     * Every request to a path (without host, leading slash or query, e.g. "track/click", "sdk/request/ad",
     * "online_mp3_app/api/v1/login", "mos"), oldest first: {"method", "query":{..}, "body":{decoded fields}, "files":{part: file name}}.
     */
    public synchronized List<JSONObject> hits(String path) {
        List<JSONObject> list = hits.get(path.startsWith("/") ? path.substring(1) : path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Requests to one backend endpoint, e.g. api("login"). */
    public List<JSONObject> api(String endpoint) {
        return hits("online_mp3_app/api/v1/" + endpoint);
    }

    /**
     * What the server recorded, by kind: "signup", "favourite", "rating", "view", "download", "report",
     * "suggestion", "forgot_password", "transaction", "checkout", "payu", "mos", "ad_request", "activity", "consent".
     */
    public synchronized List<JSONObject> recorded(String kind) {
        List<JSONObject> list = records.get(kind);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** The user with this e-mail as the server holds it now (with its "sessions"), or null. */
    public synchronized JSONObject user(String email) {
        return backend.userByEmail(email);
    }

    /** Song ids the user marked as favourite, in order. */
    public synchronized List<String> favourites(String userId) {
        return new ArrayList<>(backend.favourites(userId));
    }

    void record(String kind, JSONObject entry) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    JSONObject seed() {
        return data;
    }

    String imageUrl(String kind, String id) {
        return baseUrl + "media/image/" + kind + "-" + id + ".png";
    }

    String songUrl(String id) {
        return baseUrl + "media/song/" + id + ".wav";
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/")) path = path.substring(1);
            Request request = parse(exchange);
            synchronized (this) {
                JSONObject hit = new JSONObject();
                hit.put("method", request.method);
                hit.put("query", new JSONObject(request.query));
                hit.put("body", request.fields);
                hit.put("files", new JSONObject(request.fileNames));
                hits.computeIfAbsent(path, k -> new ArrayList<>()).add(hit);
                reply = route(path, request);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        boolean noBody = reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!noBody) out.write(reply.body);
        }
    }

    private Reply route(String path, Request request) throws Exception {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("media/song/")) {
            return new Reply(200, "audio/wav", wav(stripExtension(last)));
        } else if (path.startsWith("media/image/")) {
            return new Reply(200, "image/png", png(stripExtension(last)));
        } else if (path.startsWith("track/")) {
            return new Reply(200, "text/plain", new byte[0]);
        } else if (path.startsWith("landing/")) {
            return Reply.html("<html><body><h1>Ad landing page</h1><p>" + last + "</p></body></html>");
        } else if (path.endsWith("sdk/request/ad")) {
            return Reply.json(requestAd(request));
        } else if (path.endsWith("sdk/config")) {
            return Reply.json(config(request));
        } else if (path.endsWith("sdk/activity") || last.equals("consent")) {
            record(last, request.fields);
            return Reply.json(new JSONObject().put("success", true));
        } else if (last.equals("mos")) {
            record("mos", request.fields);
            return Reply.json(new JSONObject().put("pqqc", new JSONObject(data.getJSONObject("mos").toString())));
        } else if (last.equals("app_payu_success") || last.equals("app_payu_failed")) {
            record("payu", new JSONObject().put("page", last).put("form", request.fields));
            return Reply.html("<html><body><h1>" + (last.endsWith("success") ? "Payment successful" : "Payment failed") + "</h1></body></html>");
        } else if (path.contains("api/v1/")) {
            return Reply.json(backend.answer(last, request));
        }
        return new Reply(404, "application/json", "{\"error\":\"unknown path\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static Request parse(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) request.query.putAll(form(rawQuery));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            multipart(request, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                field(request, e.getKey(), e.getValue());
            }
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) request.fields = new JSONObject(text);
            else request.fields.put("_text", text);
        }
        return request;
    }

    /** A text field; "data" is the app's Base64 JSON, whose keys become fields. */
    private static void field(Request request, String name, String value) throws Exception {
        if (name.equals("data")) {
            try {
                JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(value.replaceAll("\\s", "")), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.fields.put(key, json.get(key));
                }
                return;
            } catch (Exception notBase64Json) {
                // kept as plain text below
            }
        }
        request.fields.put(name, value);
    }

    private static void multipart(Request request, byte[] body, String boundary) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            if (name == null) continue;
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.fileNames.put(name, fileName);
                request.files.put(name, bytes);
            } else {
                field(request, name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static Path findData() throws IOException {
        String named = System.getProperty("standin.data");
        if (named != null) return Paths.get(named);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception noCodeSource) {
            // the working directory is searched alone
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path file = dir.resolve("stubs/server/data.json");
                if (Files.isRegularFile(file)) return file;
            }
        }
        throw new IOException("stubs/server/data.json not found from " + starts);
    }

    // ---- ad server ----

    /** ApiResponse envelope: {"success", "data", "error": {"code","description"}}. */
    private static JSONObject envelope(Object dataJson, String code, String description) throws Exception {
        JSONObject json = new JSONObject().put("success", code == null).put("data", dataJson);
        if (code != null) json.put("error", new JSONObject().put("code", code).put("description", description));
        return json;
    }

    private JSONObject adUnit(String id) throws Exception {
        JSONArray units = data.getJSONArray("ad_units");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i).getString("id").equals(id)) return units.getJSONObject(i);
        }
        return null;
    }

    private JSONObject requestAd(Request request) throws Exception {
        String unitId = request.field("adUnitId");
        if (unitId.isEmpty()) return envelope(null, "invalid_request", "adUnitId is required");
        String requestId = "ad-" + (++adCounter);
        String track = baseUrl + "track/";
        JSONObject result = new JSONObject().put("requestId", requestId).put("failUrl", track + "fail?ad=" + requestId);
        JSONObject unit = adUnit(unitId);
        record("ad_request", new JSONObject().put("adUnitId", unitId).put("type", request.field("type"))
                .put("requestId", requestId).put("filled", unit != null));
        if (unit == null) {
            return envelope(result, null, null); // no "ad": no fill

        }
        String type = request.field("type").isEmpty() ? unit.getString("type") : request.field("type");
        int width = request.fields.optInt("adWidthDp", type.equalsIgnoreCase("BANNER") ? 320 : 0);
        int height = request.fields.optInt("adHeightDp", type.equalsIgnoreCase("BANNER") ? 50 : 0);
        String color = String.format("#%06x", color(unitId));
        String landing = baseUrl + "landing/" + unitId + "?ad=" + requestId;
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
                + "<body style=\"margin:0\"><a href=\"" + landing + "\" style=\"display:flex;"
                + "align-items:center;justify-content:center;width:100%;height:100vh;background:" + color
                + ";color:#fff;font:16px sans-serif;text-decoration:none\">Ad " + unitId + " (" + type + ")</a></body></html>";
        JSONObject ad = new JSONObject()
                .put("id", requestId)
                .put("adUnitId", unitId)
                .put("type", type)
                .put("format", "html")
                .put("html", html)
                .put("clickThroughUrl", landing)
                .put("width", width)
                .put("height", height)
                .put("refreshTime", 60)
                .put("impressionUrl", track + "impression?ad=" + requestId)
                .put("viewUrl", track + "view?ad=" + requestId)
                .put("clickUrl", track + "click?ad=" + requestId)
                .put("closeUrls", new JSONArray().put(track + "close?ad=" + requestId));
        if (unit.has("reward")) ad.put("reward", unit.getJSONObject("reward"));
        return envelope(result.put("ad", ad), null, null);
    }

    private JSONObject config(Request request) throws Exception {
        JSONArray units = new JSONArray();
        JSONArray known = data.getJSONArray("ad_units");
        for (int i = 0; i < known.length(); i++) {
            units.put(new JSONObject().put("id", known.getJSONObject(i).getString("id")).put("type", known.getJSONObject(i).getString("type")));
        }
        JSONObject app = request.fields.optJSONObject("app");
        String appId = app != null ? app.optString("appId", "") : "";
        return envelope(new JSONObject()
                .put("appId", appId.isEmpty() ? data.getJSONObject("ads").getJSONObject("ads_info").getString("publisher_id") : appId)
                .put("refreshTime", 60)
                .put("networks", new JSONArray())
                .put("adUnits", units), null, null);
    }

    // ---- media made from an id ----

    /** An RGB colour from an id, kept in the mid range so white text stays readable. */
    static int color(String id) {
        int h = id.hashCode() * 0x9E3779B1;
        return ((64 + ((h >>> 24) & 0x7f)) << 16) | ((64 + ((h >>> 12) & 0x7f)) << 8) | (64 + ((h >>> 4) & 0x7f));
    }

    /** A 2 s, 8 kHz, 16-bit mono sine tone whose pitch comes from the id. */
    static byte[] wav(String id) {
        int rate = 8000;
        int samples = rate * 2;
        double freq = 220 + Math.floorMod(id.hashCode(), 12) * 40;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        }
        return b.array();
    }

    /** A 64x64 PNG in one colour from the id, written by hand (IHDR, IDAT, IEND). */
    static byte[] png(String id) throws IOException {
        int size = 64;
        int rgb = color(id);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(name);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
