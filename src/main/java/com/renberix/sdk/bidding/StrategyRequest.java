/*
 * Volley drives this request in three steps. getBody builds the JSON body each time the request is
 * sent. parseNetworkResponse turns the reply bytes into a JSONObject on Volley's network side.
 * deliverResponse then builds the ADStrategy list and a LoadConfig and calls the callback.
 * Transport errors and unparseable replies go instead to the error listener set up in the
 * constructor, which calls the same callback's onError with null strategies.
 */
package com.renberix.sdk.bidding;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.HeaderBidding;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.ADStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs a placement's ad request (JSON: placementId, adType, loadId, userId, options, header_biddings) and
 * answers with its strategies and load settings. The body is built at each send, because the same
 * request is sent again once header biddings are set. The answer is {code, msg, config, strategies}:
 * code 0 goes to onSuccess, any other to onError with the strategies it lists (for loss notices).
 */
public class StrategyRequest extends Request<JSONObject> {

    /**
     * Every call in this class passes null as onError's result argument.
     */
    public interface StrategyCallback {
        void onSuccess(List<ADStrategy> strategies, LoadConfig config);
        void onError(List<ADStrategy> strategies, ADStrategy result, int errorCode, String msg);
    }

    private final TBVivaAdRequest adRequest;
    private final StrategyCallback callback;
    /**
     * Starts empty, so a send before setHeaderBiddings puts an empty "header_biddings" list in the
     * body.
     */
    private List<HeaderBidding> headerBiddings = new ArrayList<>();

    public StrategyRequest(String url, TBVivaAdRequest adRequest, final StrategyCallback callback) {
        // The error code is the HTTP status when a response came back (for example 500), otherwise
        // ERROR_STRATEGY_REQUEST's code; the message is the error's toString.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(null, null, error.networkResponse != null ? error.networkResponse.statusCode
                        : TBVivaError.ERROR_STRATEGY_REQUEST.getErrorCode(), String.valueOf(error));
            }
        });
        this.adRequest = adRequest;
        this.callback = callback;
    }

    /** Copied: the controller clears its own list on the next load. */
    public void setHeaderBiddings(List<HeaderBidding> headerBiddings) {
        // A null argument throws NullPointerException here.
        this.headerBiddings = new ArrayList<>(headerBiddings);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // LinkedHashMap iterates in insertion order, so the keys keep the order in which they are
        // put below.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("placementId", adRequest.getPlacementId());
        body.put("adType", adRequest.getAdType());
        body.put("loadId", adRequest.getLoadId());
        body.put("userId", adRequest.getUserId());
        body.put("options", adRequest.getOptions());
        body.put("header_biddings", headerBiddings);
        return JSONSerializer.Serialize(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body as UTF-8 whatever the response headers say; the null cache entry
            // means Volley stores nothing for this reply.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    null);
        } catch (JSONException e) {
            // The ParseError reaches the constructor's error listener, and its networkResponse is
            // null, so onError gets ERROR_STRATEGY_REQUEST's code.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject answer) {
        List<ADStrategy> strategies = new ArrayList<>();
        // A missing or non-array "strategies" leaves the list empty.
        JSONArray list = answer.optJSONArray("strategies");
        for (int i = 0; list != null && i < list.length(); i++) {
            strategies.add(ADStrategy.fromJson(list.optJSONObject(i)));
        }
        // A missing "code" becomes -1 and so counts as an error; the parsed strategies still go to
        // onError.
        int code = answer.optInt("code", -1);
        if (code != 0) {
            callback.onError(strategies, null, code, answer.optString("msg"));
            return;
        }
        JSONObject c = answer.optJSONObject("config");
        // With no "config" object every opt call below falls back to its default: 0 for ints,
        // false for booleans except "enabled" (true), and null for groupId.
        if (c == null) {
            c = new JSONObject();
        }
        // The LoadConfig constructor takes its arguments by position, so this order must match it;
        // placementId comes from the request, not from the answer.
        LoadConfig config = new LoadConfig(c.optInt("channelId"), adRequest.getPlacementId(), c.optInt("loadTimeout"),
                c.optBoolean("enabled", true), c.optInt("intervalSecs"), c.optInt("maxShows"), c.optBoolean("cacheEnabled"),
                c.optInt("priority"), c.optBoolean("autoLoad"), c.optBoolean("preload"), c.optInt("sortOrder"));
        config.biddingEnabled = c.optBoolean("biddingEnabled");
        config.groupId = c.optString("groupId", null);
        config.groupCacheValue = c.optInt("groupCacheValue");
        config.abTestEnabled = c.optBoolean("abTestEnabled");
        config.abTestGroup = c.optInt("abTestGroup");
        config.policyType = c.optInt("policyType");
        config.policyArgument = c.optInt("policyArgument");
        config.priceTimeoutSeconds = c.optInt("priceTimeoutSeconds");
        config.loadModel = c.optInt("loadModel");
        config.concurrentCount = c.optInt("concurrentCount");
        // The same list is attached to the config and also passed to onSuccess on its own.
        config.setStrategies(strategies);
        callback.onSuccess(strategies, config);
    }
}
