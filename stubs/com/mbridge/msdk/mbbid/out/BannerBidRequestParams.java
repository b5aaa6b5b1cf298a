/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a banner bid's ids (the size is not priced). */
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams {
    final String unitId;

    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        this.unitId = unitId;
    }
}
