/*
 * Small working replacement of the positioning server (https://api.positioning.example) for the
 * tests and the example. It is not the real service: it answers from stubs/positioning-data.json.
 *
 * A tiny HTTPS/1.1 server on 127.0.0.1:443 (written by hand on an SSLServerSocket, because the SDK
 * sends unencoded braces in the query, e.g. field_mask=location{address,position,place}, which
 * com.sun.net.httpserver rejects). One connection = one request; every answer closes it.
 *
 * Only the JDK and org.json are used, and only the part of org.json that Android's copy has too
 * (there JSONException is checked, hence the "throws Exception" on the JSON code).
 */
package com.tallano.location.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the positioning server: start() in @BeforeClass, stop() in @AfterClass. */
public final class PositioningServer {
    public static final String KEYSTORE = "stubs/api.positioning.example.p12";
    public static final String DATA = "stubs/positioning-data.json";
    public static final String TRACE = "/positioning/trace/v1/tracks";
    public static final String SCENE = "/positioning/scenario/v1/scenarios";
    public static final String REPORT = "/positioning/report/v1/locations";
    private static final String LOG = "[positioning-stub] ";
    private static final double EARTH = 6371000;

    private record Tx(double lat, double lng) {}
    private record Place(String id, String name, String address, String parent, double lat, double lng, double radius) {}
    private record Fix(double lat, double lng, double accuracy, String source, double alt, double speed, double heading) {}
    private record Answer(int status, String body, String note) {}

    private final Map<String, Tx> wifis = new HashMap<>(), cells = new HashMap<>(), beacons = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final String defaultAddress;
    private final Map<String, List<String>> received = new HashMap<>();
    private final SSLServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "positioning-stub-worker");
        t.setDaemon(true);
        return t;
    });
    private final Thread acceptor;

    /** Starts HTTPS on 127.0.0.1:443 (paths are relative to the working directory). */
    public static PositioningServer start() {
        try {
            return new PositioningServer();
        } catch (Exception e) {
            throw new IllegalStateException("positioning stub cannot start: " + e, e);
        }
    }

    private PositioningServer() throws Exception {
        JSONObject data = new JSONObject(Files.readString(Path.of(DATA), StandardCharsets.UTF_8));
        defaultAddress = data.optString("defaultAddress", "");
        load(data.optJSONArray("wifis"), wifis, o -> o.optString("macAddress").toLowerCase(Locale.ROOT));
        load(data.optJSONArray("cells"), cells, PositioningServer::cellKey);
        load(data.optJSONArray("bluetooths"), beacons, o -> o.optString("macAddress").toLowerCase(Locale.ROOT));
        JSONArray ps = data.optJSONArray("places");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            JSONArray c = p.getJSONArray("centre");
            places.add(new Place(p.getString("id"), p.getString("name"), p.optString("address", defaultAddress),
                    p.isNull("parent") ? null : p.optString("parent"), c.getDouble(0), c.getDouble(1),
                    p.getDouble("radiusMeters")));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        acceptor = new Thread(this::acceptLoop, "positioning-stub-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println(LOG + "listening on https://127.0.0.1:443 (" + wifis.size() + " wifi, " + cells.size()
                + " cells, " + beacons.size() + " beacons, " + places.size() + " places)");
    }

    /** Closes the listening socket and the workers. */
    public void stop() {
        try {
            server.close();
            acceptor.join(2000);
        } catch (IOException | InterruptedException ignored) {
            // closing anyway
        }
        workers.shutdownNow();
    }

    /** The (decompressed) bodies received on this path, oldest first; a copy. */
    public List<String> requests(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, List.of()));
        }
    }

    /** Forgets the recorded requests. */
    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private static void load(JSONArray arr, Map<String, Tx> into, Function<JSONObject, String> key) throws Exception {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            into.put(key.apply(o), new Tx(o.getDouble("latitude"), o.getDouble("longitude")));
        }
    }

    private static String cellKey(JSONObject o) {
        return o.optLong("mcc") + "/" + o.optLong("mnc") + "/" + o.optLong("lac") + "/" + o.optLong("cid");
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                workers.execute(() -> handle(s));
            } catch (Exception e) {
                if (!server.isClosed()) System.out.println(LOG + "accept failed: " + e);
            }
        }
    }

    private void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String target = line[1], path = target, query = "";
            int q = target.indexOf('?');
            if (q >= 0) {
                path = target.substring(0, q);
                query = target.substring(q + 1);
            }
            String text = new String(body, StandardCharsets.UTF_8);
            synchronized (received) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(text);
            }
            Answer a;
            try {
                a = answer(line[0], path, query(query), text);
            } catch (Exception e) {
                a = new Answer(400, "{\"error\":\"bad request\"}", "bad request: " + e.getMessage());
            }
            System.out.println(LOG + line[0] + " " + path + " -> " + a.status + " " + a.note);
            byte[] bytes = a.body.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + a.status + " " + reason(a.status) + "\r\nContent-Type: application/json; charset=utf-8"
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            System.out.println(LOG + "connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                if (b.size() == 0) throw new IOException("connection closed");
                break;
            }
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            while (!readLine(in).isEmpty()) { /* trailers */ }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static Map<String, String> query(String query) {
        Map<String, String> m = new HashMap<>();
        for (String part : query.split("&")) {
            int e = part.indexOf('=');
            String k = e < 0 ? part : part.substring(0, e), v = e < 0 ? "" : part.substring(e + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // keep it raw
            }
            if (!k.isEmpty()) m.put(k, v);
        }
        return m;
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            default -> "Not Found";
        };
    }

    // ---- positioning ----

    private Answer answer(String method, String path, Map<String, String> query, String body) throws Exception {
        if (query.getOrDefault("access_key", "").isEmpty()) {
            return new Answer(401, "{\"error\":\"unauthorized\"}", "no access_key");
        }
        boolean scene = SCENE.equals(path);
        if (!"POST".equals(method) || !(scene || TRACE.equals(path) || REPORT.equals(path))) {
            return new Answer(404, "{\"error\":\"not found\"}", "no such path");
        }
        if (REPORT.equals(path)) return new Answer(200, "{}", "report accepted");
        JSONObject track = new JSONObject(body.isBlank() ? "{}" : body);
        JSONObject loc = track.optJSONObject("location");
        JSONArray sensors = track.optJSONArray("sensorDatas");
        if (!hasSignals(loc) && sensors != null && sensors.length() > 0) {
            return new Answer(200, "{}", "sensor data only (" + sensors.length() + ")");
        }
        Fix fix = loc == null ? null : fix(loc);
        if (fix == null) return new Answer(404, "{\"error\":\"not found\"}", "nothing known");

        String mask = query.getOrDefault("field_mask", "");
        Place main = null, sub = null;
        for (Place p : places) {
            if (p.parent == null && contains(p, fix) && (main == null || p.radius < main.radius)) main = p;
        }
        for (Place p : places) {
            if (main != null && main.id.equals(p.parent) && contains(p, fix) && (sub == null || p.radius < sub.radius)) sub = p;
        }
        long now = System.currentTimeMillis();
        JSONObject point = new JSONObject().put("latitude", fix.lat).put("longitude", fix.lng).put("altitude", fix.alt);
        JSONObject position = new JSONObject().put("point", point).put("accuracy", fix.accuracy).put("source", fix.source)
                .put("velocity", fix.speed).put("heading", fix.heading).put("timestamp", now);
        JSONObject location = new JSONObject().put("timestamp", now).put("position", position);
        if (scene || mask.contains("address")) {
            location.put("address", sub != null ? sub.address : main != null ? main.address : defaultAddress);
        }
        if ((scene || mask.contains("place")) && main != null) {
            JSONObject place = new JSONObject().put("main", new JSONObject().put("id", main.id).put("name", main.name));
            if (sub != null) place.put("sub", new JSONObject().put("id", sub.id).put("name", sub.name));
            location.put("place", place);
        }
        String note = String.format(Locale.ROOT, "%s %.6f,%.6f ±%.0fm place=%s", fix.source, fix.lat, fix.lng, fix.accuracy,
                main == null ? "-" : main.name + (sub == null ? "" : "/" + sub.name));
        return new Answer(200, new JSONObject().put("id", track.optString("id", "")).put("location", location).toString(), note);
    }

    private static boolean hasSignals(JSONObject loc) {
        if (loc == null) return false;
        JSONObject gnss = loc.optJSONObject("gnss");
        return (gnss != null && gnss.optJSONObject("point") != null) || nonEmpty(loc.optJSONArray("wifis"))
                || nonEmpty(loc.optJSONArray("cellulars")) || nonEmpty(loc.optJSONArray("bluetooths"));
    }

    private static boolean nonEmpty(JSONArray a) {
        return a != null && a.length() > 0;
    }

    private Fix fix(JSONObject loc) {
        JSONObject gnss = loc.optJSONObject("gnss");
        JSONObject p = gnss == null ? null : gnss.optJSONObject("point");
        if (p != null && p.has("latitude") && p.has("longitude")) {
            return new Fix(finite(p.optDouble("latitude")), finite(p.optDouble("longitude")), finite(gnss.optDouble("accuracy", 10)), "gnss",
                    finite(p.optDouble("altitude", 0)), finite(gnss.optDouble("speed", 0)), finite(gnss.optDouble("heading", 0)));
        }
        Fix f = centroid(loc.optJSONArray("wifis"), "wifi", 10, o -> wifis.get(o.optString("macAddress").toLowerCase(Locale.ROOT)));
        if (f == null) f = centroid(loc.optJSONArray("cellulars"), "cell", 300, o -> cells.get(cellKey(o)));
        if (f == null) {
            f = centroid(loc.optJSONArray("bluetooths"), "bluetooth", 10,
                    o -> beacons.get(o.optString("macAddress").toLowerCase(Locale.ROOT)));
        }
        return f;
    }

    /** Signal-weighted centroid of the known transmitters; accuracy = weighted RMS spread, floored. */
    private static Fix centroid(JSONArray seen, String source, double floor, Function<JSONObject, Tx> known) {
        List<double[]> used = new ArrayList<>(); // lat, lng, weight
        for (int i = 0; seen != null && i < seen.length(); i++) {
            JSONObject o = seen.optJSONObject(i);
            Tx t = o == null ? null : known.apply(o);
            if (t == null) continue;
            double dbm = o.optDouble("signalStrength", -80);
            if (!(dbm < 0)) dbm = -80; // missing, 0 or "unknown" values
            used.add(new double[] {t.lat, t.lng, Math.max(1, Math.min(100, dbm + 120))});
        }
        if (used.isEmpty()) return null;
        double sum = 0, lat = 0, lng = 0, spread = 0;
        for (double[] u : used) {
            sum += u[2];
            lat += u[0] * u[2];
            lng += u[1] * u[2];
        }
        lat /= sum;
        lng /= sum;
        for (double[] u : used) spread += u[2] * Math.pow(metres(lat, lng, u[0], u[1]), 2);
        return new Fix(lat, lng, Math.max(floor, Math.sqrt(spread / sum)), source, 0, 0, 0);
    }

    private static boolean contains(Place p, Fix f) {
        return metres(p.lat, p.lng, f.lat, f.lng) <= p.radius;
    }

    /** Equirectangular distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return EARTH * Math.sqrt(x * x + y * y);
    }

    private static double finite(double d) {
        return Double.isFinite(d) ? d : 0;
    }
}
