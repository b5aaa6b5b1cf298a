/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a client-side bid; win and loss notices go nowhere (no network). */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String token, price;

    BidResponsed(String token, String price) {
        this.token = token;
        this.price = price;
    }

    public String getBidToken() { return token; }
    public String getPrice() { return price; }
    /**
     * Always USD in this stub; the SDK's bid reports its own currency.
     */
    public String getCur() { return "USD"; }
    public void sendWinNotice(Context context) { }
    public void sendLossNotice(Context context, BidLossCode code) { }
}
