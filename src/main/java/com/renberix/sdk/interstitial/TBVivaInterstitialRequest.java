/*
 * Builds an interstitial load request by fixing the base request's ad type to 4 and passing
 * placement, user and options through unchanged.
 */
package com.renberix.sdk.interstitial;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/** An interstitial load request (ad type 4). */
public class TBVivaInterstitialRequest extends TBVivaAdRequest {
    public TBVivaInterstitialRequest(String placementId, String userId, Map<String, String> options) {
        super(4, placementId, userId, options);
    }
}
