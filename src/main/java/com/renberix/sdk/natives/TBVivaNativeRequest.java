/*
 * Builds a native load request: the base gets ad type 5, and adCount is stored as given, with no
 * range check, for getAdCount.
 */
package com.renberix.sdk.natives;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/** A native load request (ad type 5) for adCount ads. */
public class TBVivaNativeRequest extends TBVivaAdRequest {
    private final int adCount;

    public TBVivaNativeRequest(String placementId, String userId, int adCount, Map<String, String> options) {
        super(5, placementId, userId, options);
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }
}
