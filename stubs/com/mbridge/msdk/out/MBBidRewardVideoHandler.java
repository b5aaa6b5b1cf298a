/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): reward video loaded from a bid token, as MBRewardVideoHandler. */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) { load(true, token); }
    public boolean isBidReady() { return isReady(); }
    public void showFromBid(String id) { show(id); }
}
