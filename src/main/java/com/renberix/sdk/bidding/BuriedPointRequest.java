/*
 * Each send wraps one POST in a Volley JsonRequest whose response body is discarded, so the
 * listener learns only success or failure. Volley errors reach it rewrapped in the SDK's
 * VolleyError.
 */
package com.renberix.sdk.bidding;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.egrows.sdk.sdk.common.network.SGVivaRequestQueue;
import com.egrows.sdk.sdk.common.network.Networking;
import com.egrows.sdk.volley.VolleyError;

/**
 * POSTs a JSON body (the reward callback, the log upload) through the request queue; a 2xx answer is a
 * success, anything else, or no queue, an error.
 */
public class BuriedPointRequest {

    public interface BuriedPointListener {
        void onSuccess();
        void onError(VolleyError error);
    }

    public static void send(String url, String jsonBody, final BuriedPointListener listener) {
        SGVivaRequestQueue queue = Networking.getRequestQueue();
        // With no queue the error is reported at once on the calling thread and nothing is sent.
        if (queue == null) {
            listener.onError(new VolleyError(new IllegalStateException("RequestQueue is null")));
            return;
        }
        queue.add(new JsonRequest<String>(Request.Method.POST, url, jsonBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onError(new VolleyError(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Every parsed response becomes an empty success with no cache entry.
                return Response.success("", null);
            }
        });
    }
}
