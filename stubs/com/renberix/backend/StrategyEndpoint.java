/*
 * Stand-in for the mediation backend's strategy service (api.adsdk.example/strategy, not reachable here),
 * served by MediationBackend at /strategy. It answers a placement's waterfall from placements.json beside
 * this file (its strategies and load settings) and the request's header biddings: a placement with
 * header-bidding sources first gets an answer with biddingEnabled (once per load id, and only while the
 * request carries no bids); the final answer keeps a header-bidding source only when it bid at or above
 * its ecpm (its floor), prices client-side bids at the price sent and server-side ones at the file's price
 * (with an hb_response whose lose URL points back here), and orders the sources by price, highest first.
 * When no source is left the answer is an error that lists the sources that bid and lost.
 */
package com.renberix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class StrategyEndpoint {
    static final String DATA_FILE = "stubs/com/renberix/backend/placements.json";

    private final MediationBackend backend;
    private final JSONObject placements;
    private final Set<String> biddingAnswered = ConcurrentHashMap.newKeySet();

    StrategyEndpoint(MediationBackend backend) throws IOException {
        this.backend = backend;
        try {
            placements = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(DATA_FILE, e);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String body = backend.record(ex).body;
        try {
            MediationBackend.reply(ex, 200, "application/json", answer(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            MediationBackend.reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        String placementId = request.optString("placementId");
        String loadId = request.optString("loadId");
        JSONObject placement = placements.optJSONObject(placementId);
        if (placement == null) {
            return new JSONObject().put("code", 40401).put("msg", "unknown placement " + placementId);
        }
        JSONObject config = new JSONObject(placement.getJSONObject("config").toString());
        JSONArray strategies = new JSONArray(placement.getJSONArray("strategies").toString());
        boolean headerBidding = false;
        for (int i = 0; i < strategies.length(); i++) {
            JSONObject s = strategies.getJSONObject(i);
            s.put("id", s.optInt("channel_id") + ":" + s.optString("placement_id"));
            if (s.optString("callback_url").startsWith("/")) {
                s.put("callback_url", backend.baseUrl() + s.optString("callback_url"));
            }
            headerBidding |= s.optInt("hb") == 1;
        }
        JSONArray bids = request.optJSONArray("header_biddings");
        if (headerBidding && (bids == null || bids.length() == 0) && biddingAnswered.add(loadId)) {
            return new JSONObject().put("code", 0).put("config", config.put("biddingEnabled", true)).put("strategies", strategies);
        }
        List<JSONObject> won = new ArrayList<>();
        JSONArray lost = new JSONArray();
        for (int i = 0; i < strategies.length(); i++) {
            JSONObject s = strategies.getJSONObject(i);
            String price = s.optString("ecpm", "0");
            if (s.optInt("hb") == 1) {
                JSONObject bid = findBid(bids, s);
                if (bid == null) {
                    continue;
                }
                JSONObject options = bid.optJSONObject("options");
                if (s.optInt("bid_type") == 1) {
                    price = options == null ? "0" : options.optString("price", "0");
                } else {
                    price = s.optString("price", "0");
                    String hbId = loadId + ":" + s.optString("placement_id");
                    s.put("hb_response", new JSONObject().put("hb_id", hbId)
                            .put("lose_url", backend.baseUrl() + "/loss?hb_id=" + hbId).put("payload", String.valueOf(options)));
                }
                if (number(price) < number(s.optString("ecpm", "0"))) {
                    lost.put(s);
                    continue;
                }
            }
            won.add(s.put("price", price).put("ecpm", price));
        }
        if (won.isEmpty()) {
            return new JSONObject().put("code", 20401).put("msg", "no bid at or above the floor").put("strategies", lost);
        }
        won.sort((a, b) -> Double.compare(number(b.optString("price")), number(a.optString("price"))));
        return new JSONObject().put("code", 0).put("config", config).put("strategies", new JSONArray(won));
    }

    /** The header bidding sent for this source (same channel and network placement id), or null. */
    private static JSONObject findBid(JSONArray bids, JSONObject s) {
        for (int i = 0; bids != null && i < bids.length(); i++) {
            JSONObject bid = bids.optJSONObject(i);
            if (bid != null && bid.optInt("channel_id") == s.optInt("channel_id")
                    && s.optString("placement_id").equals(bid.optString("p_id"))) {
                return bid;
            }
        }
        return null;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
