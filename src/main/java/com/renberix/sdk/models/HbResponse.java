package com.renberix.sdk.models;

/**
 * A server-to-server bidder's answer inside a strategy: its bid id, the URL to call on a loss and the
 * payload handed to the ad network.
 */
public class HbResponse {
    private final String hb_id;
    private final String lose_url;
    private final String payload;

    /**
     * Built from hb_response's hb_id, lose_url and payload. A missing key arrives as "" through
     * optString.
     */
    public HbResponse(String hb_id, String lose_url, String payload) {
        this.hb_id = hb_id;
        this.lose_url = lose_url;
        this.payload = payload;
    }

    public String getHb_id() {
        return hb_id;
    }

    public String getLose_url() {
        return lose_url;
    }

    public String getPayload() {
        return payload;
    }
}
