package com.renberix.sdk.bidding;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.egrows.sdk.sdk.common.network.Networking;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.models.ADStrategy;

/**
 * Tells a server-side bidder that its bid lost: a fire-and-forget GET of its lose URL with the reason
 * added as a query parameter. The answer is ignored.
 */
class LossReporter {

    static void reportLoss(String loseUrl, String reason, ADStrategy strategy, TBVivaAdRequest request) {
        // No lose URL or no request queue: nothing is sent and nothing is reported.
        if (TextUtils.isEmpty(loseUrl) || Networking.getRequestQueue() == null) {
            return;
        }
        // The reason is URL-encoded by the Uri builder and appended to any query the lose URL
        // already has.
        String url = Uri.parse(loseUrl).buildUpon().appendQueryParameter("reason", reason).build().toString();
        // The error listener is null and deliverResponse does nothing, so failures and answers are
        // both dropped.
        Networking.getRequestQueue().add(new Request<Object>(Request.Method.GET, url, null) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                return Response.success(null, null);
            }

            @Override
            protected void deliverResponse(Object response) {
            }
        });
    }
}
