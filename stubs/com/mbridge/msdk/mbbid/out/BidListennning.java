/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): client-side bid result. */
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String errorMsg);
    void onSuccessed(BidResponsed bidResponsed);
}
