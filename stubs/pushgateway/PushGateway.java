package pushgateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the push gateway's HTTP API, which can't be had (sign-in is not rebuilt): listens on
 * loopback, on https with the given key, and answers
 * - POST /cloudcast/au/mobile (deviceId): {"data":{"token","uid"}}, one numeric uid a device, a
 *   new token each sign-in, put into the token map the IM server checks;
 * - GET /cloudcast/queryDevice?deviceId=: {"data":[tv, ...]}, the TVs bound to that device;
 * - POST /cloudcast/bind (operate "0" binds, "1" unbinds; tvDeviceId, mobileDeviceId):
 *   {"data":tv}.
 * A TV is the JSON object it was added with (imUid, deviceId, deviceVersion, deviceName, bitmap,
 * ext); an unknown TV or path is a 404, a sign-in without deviceId a 400.
 */
public class PushGateway implements Closeable {

    public static final int PORT = 443;

    private final Map<String, String> tokens;
    private final Map<String, String> uids = new HashMap<String, String>();
    private final Map<String, JsonObject> tvs = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Set<String>> bindings = new HashMap<String, Set<String>>();
    private final HttpServer server;

    /**
     * @param tokens where each signed-in uid's token is put, for the IM server to check
     * @param ssl the server's TLS context, with its key
     */
    public PushGateway(int port, Map<String, String> tokens, SSLContext ssl) throws IOException {
        this.tokens = tokens;
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server = https;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Adds a TV, keyed by its deviceId. */
    public synchronized void addTv(String json) {
        JsonObject tv = JsonParser.parseString(json).getAsJsonObject();
        tvs.put(tv.get("deviceId").getAsString(), tv);
    }

    public synchronized boolean bind(String mobileDeviceId, String tvDeviceId) {
        if (!tvs.containsKey(tvDeviceId)) {
            return false;
        }
        if (!bindings.containsKey(mobileDeviceId)) {
            bindings.put(mobileDeviceId, new LinkedHashSet<String>());
        }
        return bindings.get(mobileDeviceId).add(tvDeviceId);
    }

    public synchronized boolean isBound(String mobileDeviceId, String tvDeviceId) {
        return bindings.containsKey(mobileDeviceId) && bindings.get(mobileDeviceId).contains(tvDeviceId);
    }

    /** The uid a device signed in under, or null. */
    public synchronized String uidOf(String deviceId) {
        return uids.get(deviceId);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        JsonObject body = new JsonObject();
        body.addProperty("code", "A00000");
        int status = 200;
        String deviceId = params.get("deviceId");
        if (path.equals("/cloudcast/au/mobile") && deviceId != null) {
            if (!uids.containsKey(deviceId)) {
                uids.put(deviceId, String.valueOf(2001 + uids.size()));
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", uids.get(deviceId));
            data.addProperty("token", UUID.randomUUID().toString());
            tokens.put(uids.get(deviceId), data.get("token").getAsString());
            body.add("data", data);
        } else if (path.equals("/cloudcast/queryDevice") && deviceId != null) {
            JsonArray data = new JsonArray();
            Set<String> bound = bindings.get(deviceId);
            for (String tv : bound == null ? new LinkedHashSet<String>() : bound) {
                data.add(tvs.get(tv));
            }
            body.add("data", data);
        } else if (path.equals("/cloudcast/bind") && tvs.containsKey(params.get("tvDeviceId"))) {
            String mobile = params.get("mobileDeviceId");
            if ("0".equals(params.get("operate"))) {
                bind(mobile, params.get("tvDeviceId"));
            } else if (bindings.containsKey(mobile)) {
                bindings.get(mobile).remove(params.get("tvDeviceId"));
            }
            body.add("data", tvs.get(params.get("tvDeviceId")));
        } else {
            status = path.equals("/cloudcast/au/mobile") ? 400 : 404;
            body.addProperty("code", "E00001");
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
