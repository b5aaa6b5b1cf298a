package com.renberix.sdk.reward;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/** A reward video load request (ad type 1). */
public class TBVivaRewardRequest extends TBVivaAdRequest {
    /**
     * Ad type 1 is fixed here. Only the placement, user and options vary.
     */
    public TBVivaRewardRequest(String placementId, String userId, Map<String, String> options) {
        super(1, placementId, userId, options);
    }
}
