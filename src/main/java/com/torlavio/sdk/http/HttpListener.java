package com.torlavio.sdk.http;

/**
 * In MARHttp's async form, both methods are called on a worker thread, never the main thread.
 */
public interface HttpListener {
    /** HTTP 200; result is the body (may be empty). */
    void onSuccess(String result);

    /** IO error or another status. */
    void onFail();
}
