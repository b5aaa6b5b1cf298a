/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): why a bid lost. */
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private BidLossCode() { }

    public static BidLossCode bidPriceNotHighest() { return new BidLossCode(); }
}
