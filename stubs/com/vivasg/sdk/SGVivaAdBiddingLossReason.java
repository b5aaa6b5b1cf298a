/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): bidding loss reasons. */
package com.vivasg.sdk;

public enum SGVivaAdBiddingLossReason {
    LOSS_REASON_LOW_PRICE(1);

    private final int code;

    SGVivaAdBiddingLossReason(int code) { this.code = code; }

    public int getCode() { return code; }
}
