// Stand-in for the analytics log server: a loopback HTTP server for tests. GET /time answers the
// server clock; POST /log checks the request signature, reads the (possibly gzipped) JSON array of
// events and keeps its objects for the test to read.
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class LogServer {

    private final int requestedPort;
    private final String signKey;
    private final List<JSONObject> events = new ArrayList<>();
    private volatile int errorStatus = 0;
    private HttpServer server;

    /**
     * @param port    port to listen on at 127.0.0.1; 0 picks any free port (see getPort)
     * @param signKey the key requests are signed with (the app's LogConfig.signKey)
     */
    public LogServer(int port, String signKey) {
        this.requestedPort = port;
        this.signKey = signKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/time", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleTime(exchange);
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleLog(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The port actually bound; valid after start().
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * A copy of every event object received so far, in arrival order.
     */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * With a non-zero status, POST /log answers that status and keeps nothing; 0 restores normal
     * answers.
     */
    public void setErrorStatus(int status) {
        errorStatus = status;
    }

    private void handleTime(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        respond(exchange, 200, "{\"timestamp\": " + System.currentTimeMillis() / 1000 + "}");
    }

    private void handleLog(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        byte[] raw = readAll(exchange.getRequestBody());
        if (errorStatus != 0) {
            respond(exchange, errorStatus, "{\"error\":\"failing on purpose\"}");
            return;
        }
        // The app sends gzip as application/octet-stream, and plain JSON as application/json.
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] bodyBytes = "application/octet-stream".equals(contentType)
                ? readAll(new GZIPInputStream(new ByteArrayInputStream(raw))) : raw;
        String body = new String(bodyBytes, StandardCharsets.UTF_8);

        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String key = params.remove("key");
        params.put("body", body);
        if (key == null || !key.equals(sign(params))) {
            respond(exchange, 403, "{\"error\":\"bad signature\"}");
            return;
        }

        JSONArray array;
        try {
            array = new JSONArray(body);
        } catch (JSONException e) {
            respond(exchange, 400, "{\"error\":\"body is not a JSON array\"}");
            return;
        }
        int received = 0;
        synchronized (this) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                    received++;
                }
            }
        }
        respond(exchange, 200, "{\"received\": " + received + "}");
    }

    /**
     * The app appends query values without URL-encoding them and signs them as they are, so they
     * are read here as sent, without decoding. Sorted by name, as the signature needs.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * MD5 (lower-case hex) of name=value pairs in name order joined with '&', followed by the sign
     * key.
     */
    private String sign(Map<String, String> sortedParams) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : sortedParams.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        text.append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
