// The API server stand-in for tests and the start command: a plain JDK HTTP server on 127.0.0.1:80
// and HTTPS on 127.0.0.1:443 (key store from the build, target/stub-certs/server.p12) that answers
// /index.php?app=api&mod=M&act=A from in-memory tables seeded from stubs/data.json, uploaded files at
// their paths, any other /img/... path with a placeholder PNG, and /reset by going back to the seed
// data. Each request is kept in an access log, as a web server's log keeps it (method, scheme, URL).
// Tests call ApiServer.ensureStarted(); main() runs it alone.
package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class ApiServer {
    /** One endpoint: answers the whole JSON body. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    public static final String DATA_FILE = System.getProperty("apistub.data", "stubs/data.json");
    public static final String KEY_STORE = System.getProperty("apistub.keystore", "target/stub-certs/server.p12");
    public static final String KEY_STORE_PASSWORD = "changeit";
    /** The loopback address to listen on: the one the hosts setting maps the app's hosts to. */
    public static final String ADDRESS = System.getProperty("apistub.address", "127.0.0.1");
    /** Set once the server runs in this JVM (a system property, so it holds across class loaders). */
    private static final String STARTED = "apistub.started";

    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    private static volatile Store store;
    /** True in the class loader whose copy of this class runs the server. */
    private static boolean startedHere;
    private static byte[] png;
    private static final List<String> ACCESS_LOG = Collections.synchronizedList(new ArrayList<>());

    static {
        // One line per module of endpoints.
        UserApi.register();
        LoginApi.register();
        HomeApi.register();
        AlbumApi.register();
        VideoApi.register();
        TeacherApi.register();
        WendaApi.register();
        MessageApi.register();
    }

    private ApiServer() {
    }

    /** Registers the handler of mod/act; gives back the one it replaces. */
    public static Handler on(String mod, String act, Handler handler) {
        return HANDLERS.put(mod + "/" + act, handler);
    }

    /** Starts the server unless it already runs in this JVM; safe to call from every test. */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("API server stand-in did not start (key store " + KEY_STORE
                        + " is made by mvn generate-test-resources)", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("API server stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /**
     * Puts the state back to the seed data and empties the access log, so that each test starts from
     * the same state. When the
     * server runs from another class loader (a test with its own Robolectric sandbox, e.g. with
     * other shadows), that server is asked to do it, through its own port.
     */
    public static void reset() throws Exception {
        if (System.getProperty(STARTED) != null && !startedHere) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/reset").openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("the API server stand-in did not reset");
            }
            connection.disconnect();
            return;
        }
        store = Store.load(Paths.get(DATA_FILE));
        ACCESS_LOG.clear();
    }

    private static void start() throws Exception {
        reset();
        png = placeholderPng();
        // One thread serves both ports, so handlers never run at the same time.
        ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        });

        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        http.createContext("/", ApiServer::serve);
        http.setExecutor(executor);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ApiServer::serve);
        https.setExecutor(executor);

        http.start();
        https.start();
        startedHere = true;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            ACCESS_LOG.add(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https" : "http")
                    + " " + exchange.getRequestURI());
            byte[] uploaded = store.files().get(path);
            if (path.equals("/reset")) {
                reset();
                send(exchange, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (uploaded != null) {
                send(exchange, 200, "image/jpeg", uploaded);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png);
            } else if (path.equals("/index.php")) {
                Request request = new Request(exchange);
                Handler handler = HANDLERS.get(request.mod() + "/" + request.act());
                JSONObject body = handler == null
                        ? error("unknown api " + request.mod() + "/" + request.act())
                        : handler.handle(request);
                send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E, 0xC5, 0xE8));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // Helpers for handlers.

    /** The lines of the access log so far: "METHOD scheme /path?query". */
    public static List<String> accessLog() {
        synchronized (ACCESS_LOG) {
            return new ArrayList<>(ACCESS_LOG);
        }
    }

    /** The server's state. */
    public static Store store() {
        return store;
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Success envelope; data null or an empty array answers JSON null. */
    public static JSONObject ok(String msg, Object data) {
        if (data == null || data instanceof JSONArray && ((JSONArray) data).length() == 0) {
            data = JSONObject.NULL;
        }
        return envelope(0, msg, data);
    }

    public static JSONObject ok(Object data) {
        return ok("", data);
    }

    /** Error envelope: code 1, the text in msg. */
    public static JSONObject error(String msg) {
        return envelope(1, msg, JSONObject.NULL);
    }

    /** The answer to a call that needs a logged-in user and has none. */
    public static JSONObject notLoggedIn() {
        return error("请先登录");
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("msg", msg);
            body.put("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /** The user whose oauth_token and oauth_token_secret the request carries, or null. */
    public static JSONObject currentUser(Request request) {
        String token = request.param("oauth_token");
        String secret = request.param("oauth_token_secret");
        if (token == null || secret == null) {
            return null;
        }
        for (JSONObject user : store.rows("users")) {
            if (token.equals(user.optString("oauth_token")) && secret.equals(user.optString("oauth_token_secret"))) {
                return user;
            }
        }
        return null;
    }

    /** The rows of the page the request asks for: `page` from 1, `count` rows a page (default 10). */
    public static JSONArray page(List<JSONObject> rows, Request request) {
        int page = Math.max(1, request.intParam("page", 1));
        int count = Math.max(1, request.intParam("count", 10));
        JSONArray slice = new JSONArray();
        long from = (long) (page - 1) * count;
        for (long i = from; i < rows.size() && i < from + count; i++) {
            slice.put(rows.get((int) i));
        }
        return slice;
    }

    /** Sorts the rows by a numeric field (a number or a numeric string), then by id, ascending or descending. */
    public static void sort(List<JSONObject> rows, String field, boolean descending) {
        Comparator<JSONObject> order = Comparator.comparingDouble((JSONObject row) -> row.optDouble(field, 0))
                .thenComparingInt(row -> row.optInt("id"));
        rows.sort(descending ? order.reversed() : order);
    }
}
