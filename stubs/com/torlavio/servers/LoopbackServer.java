/*
 * Base of the stand-ins for the game's servers (tracking server, own server; not reachable here): a
 * JDK HttpServer on 127.0.0.1 (port 0) that reads form POSTs (token in the "token" header),
 * answers JSON computed by each endpoint's handler, and records every request with its answer.
 */
package com.torlavio.servers;

import com.renberix.backend.MediationBackend;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class LoopbackServer {

    public static final class Request {
        public final String path;
        public final String token;
        public final Map<String, String> form;
        public JSONObject answer;

        Request(String path, String token, Map<String, String> form) {
            this.path = path;
            this.token = token;
            this.form = form;
        }

        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }
    }

    protected interface Handler {
        JSONObject answer(Request request) throws Exception;
    }

    protected final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    protected void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Request request = new Request(path, exchange.getRequestHeaders().getFirst("token"), form(new String(body, StandardCharsets.UTF_8)));
            try {
                request.answer = handler.answer(request);
            } catch (Exception e) {
                request.answer = answer(400, "msg", String.valueOf(e));
            }
            requests.add(request);
            MediationBackend.reply(exchange, 200, "application/json; charset=utf-8", request.answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    protected static JSONObject answer(int status, String key, Object value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put(key, value);
        return new JSONObject(answer);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
