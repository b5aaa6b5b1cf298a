/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a splash bid's ids. */
package com.mbridge.msdk.mbbid.out;

public class SplashBidRequestParams {
    final String placementId, unitId;

    public SplashBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
