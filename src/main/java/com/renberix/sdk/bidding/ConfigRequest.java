/*
 * parseNetworkResponse turns the raw bytes into an SdkConfigResponse on Volley's worker thread,
 * and deliverResponse hands the result to the ConfigListener; network and parse failures both end
 * in onErrorResponse.
 */
package com.renberix.sdk.bidding;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.models.SdkConfigResponse;

import java.io.IOException;

/**
 * GET of the SDK config; the answer is a Wire-encoded SdkConfigResponse. Delivered on the main thread.
 */
public class ConfigRequest extends Request<SdkConfigResponse> {

    public interface ConfigListener {
        void onConfigResponse(SdkConfigResponse response);

        void onErrorResponse(VolleyError error);
    }

    private final ConfigListener listener;

    public ConfigRequest(String url, final ConfigListener listener) {
        super(Method.GET, url, new Response.ErrorListener() {
            @Override public void onErrorResponse(com.android.volley.VolleyError error) {
                // Volley's error is wrapped in the SDK's VolleyError type.
                listener.onErrorResponse(new VolleyError(error));
            }
        });
        this.listener = listener;
    }

    @Override
    protected Response<SdkConfigResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole body is decoded with the generated Wire adapter; the null cache entry
            // keeps the answer out of Volley's cache.
            return Response.success(SdkConfigResponse.ADAPTER.decode(response.data), null);
        } catch (IOException e) {
            // Undecodable bytes become a ParseError, which Volley passes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(SdkConfigResponse response) {
        listener.onConfigResponse(response);
    }
}
