/*
 * Every request goes through the synchronous postRequest, which encodes the map as a form body,
 * sends it with 10-second connect and read timeouts, and folds every failure into a null result.
 * The listener overloads run that call on one shared pool. They turn null into onFail and any
 * other body into onSuccess, both on the pool thread.
 */
package com.torlavio.sdk.http;

import com.torlavio.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs (UTF-8, application/x-www-form-urlencoded). The token, when given, goes in the
 * "token" header. The async forms run and call back on a worker thread; the synchronous form
 * blocks its caller, so it must not be called on the main thread.
 */
public class MARHttp {

    /**
     * Daemon threads, so queued or running requests never keep the process alive; the cached pool
     * starts a new thread whenever all are busy.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "MARHttp");
        t.setDaemon(true);
        return t;
    });

    public static void postRequest(String url, Map<String, String> params, HttpListener listener) {
        postRequest(url, null, params, listener);
    }

    public static void postRequest(String url, String token, Map<String, String> params, HttpListener listener) {
        WORKERS.execute(() -> {
            String body = postRequest(url, token, params);
            // A null body covers IO errors, exceptions and non-200 statuses alike, so the listener
            // cannot tell them apart.
            if (body == null) listener.onFail();
            else listener.onSuccess(body);
        });
    }

    /** The body of an HTTP 200 answer, null otherwise. */
    public static String postRequest(String url, String token, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes only between pairs, so an empty map sends an empty body.
                if (form.length() > 0) form.append('&');
                // Null values are sent as empty; for example key "code" with value "a b" becomes
                // code=a+b.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (token != null) conn.setRequestProperty("token", token);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.d("MARHttp", "post " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return on a non-200 status.
            if (conn != null) conn.disconnect();
        }
    }
}
