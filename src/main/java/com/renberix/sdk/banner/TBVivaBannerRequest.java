/*
 * Fixes the ad type at 7, which checkAdapter pairs with banner adapters.
 */
package com.renberix.sdk.banner;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/** A banner load request (ad type 7). */
public class TBVivaBannerRequest extends TBVivaAdRequest {
    public TBVivaBannerRequest(String placementId, String userId, Map<String, String> options) {
        super(7, placementId, userId, options);
    }
}
