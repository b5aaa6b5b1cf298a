/*
 * Stand-in for the mediation backend (api.adsdk.example / logs.adsdk.example, not reachable here): a JDK
 * HttpServer on 127.0.0.1, port 0. Each endpoint is its own context; every request is recorded (path,
 * query, body). /w/config answers a Wire-encoded SdkConfigResponse computed from the request: for a
 * non-empty appId, code 0 and a config whose strategy and log endpoints point back at this server; for a
 * missing or empty appId, a non-zero code and no config.
 */
package com.renberix.backend;

import com.renberix.sdk.models.Common;
import com.renberix.sdk.models.CommonEndpointsConfig;
import com.renberix.sdk.models.SdkConfig;
import com.renberix.sdk.models.SdkConfigResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationBackend {
    /** Seconds between the SDK's config fetches, as this backend tells it. */
    public static final int CONFIG_REFRESH_SECS = 600;

    public static final class Received {
        public final String path, query, body;

        Received(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public MediationBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/w/config", this::config);
        server.createContext("/strategy", new StrategyEndpoint(this)::handle);
        server.createContext("/log", this::keep);
        server.createContext("/reward", this::keep);
        server.createContext("/loss", this::keep);
    }

    public MediationBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> requests() {
        return received;
    }

    private void config(HttpExchange ex) throws IOException {
        String appId = param(record(ex).query, "appId");
        SdkConfigResponse.Builder answer = new SdkConfigResponse.Builder();
        if (appId == null || appId.isEmpty()) {
            answer.code(40001).error_message("unknown appId");
        } else {
            CommonEndpointsConfig endpoints = new CommonEndpointsConfig.Builder()
                    .strategy(baseUrl() + "/strategy").log(baseUrl() + "/log").build();
            answer.config(new SdkConfig.Builder()
                    .common_config(new Common.Builder().endpoints(endpoints).configRefresh(CONFIG_REFRESH_SECS).build())
                    .build());
        }
        reply(ex, 200, "application/x-protobuf", SdkConfigResponse.ADAPTER.encode(answer.build()));
    }

    /** Log upload, reward callback, loss notice: kept (see requests()) and answered 200. */
    private void keep(HttpExchange ex) throws IOException {
        record(ex);
        reply(ex, 200, "text/plain", new byte[0]);
    }

    /** Records the request (path, raw query, body) and returns it. */
    protected Received record(HttpExchange ex) throws IOException {
        Received r = new Received(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.add(r);
        return r;
    }

    /** The decoded value of a query parameter, or null. */
    protected static String param(String query, String name) {
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                if (k.equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
