/*
 * Stand-in for the common library's request queue (com.egrows.sdk, not available here): a Volley
 * RequestQueue (com.mcxiaoke.volley) with no cache. URLs on the SDK's fixed hosts (api.adsdk.example,
 * logs.adsdk.example) go to the base URL in system property adsdk.base.url, keeping path and query.
 */
package com.egrows.sdk.sdk.common.network;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class SGVivaRequestQueue extends RequestQueue {

    public SGVivaRequestQueue() {
        super(new NoCache(), new BasicNetwork(new HurlStack(SGVivaRequestQueue::rewrite)));
    }

    static String rewrite(String url) {
        String base = System.getProperty("adsdk.base.url");
        Uri u = Uri.parse(url);
        if (base == null || !("api.adsdk.example".equals(u.getHost()) || "logs.adsdk.example".equals(u.getHost()))) {
            return url;
        }
        String rest = u.getEncodedPath() == null ? "" : u.getEncodedPath();
        return base.replaceAll("/+$", "") + rest + (u.getEncodedQuery() == null ? "" : "?" + u.getEncodedQuery());
    }

    /** Every request goes to the network: no caching, no de-duplication, so a request may be added again. */
    @Override
    public <T> Request<T> add(Request<T> request) {
        request.setShouldCache(false);
        return super.add(request);
    }
}
