/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a splash bid's ids. */
package com.mbridge.msdk.mbbid.out;

public class SplashBidRequestParams {
    final String unitId;

    public SplashBidRequestParams(String placementId, String unitId) {
        this.unitId = unitId;
    }
}
