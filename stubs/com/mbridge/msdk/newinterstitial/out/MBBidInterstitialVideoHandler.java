/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): new interstitial loaded from a bid token, as MBNewInterstitialHandler. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidInterstitialVideoHandler extends MBNewInterstitialHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) { load(true, token); }
    public boolean isBidReady() { return isReady(); }
    public void showFromBid() { show(); }
}
