package com.renberix.sdk.models;

/**
 * A client-side bid's price (and currency) reported by an adapter.
 */
public class BidPrice {
    private final String price;
    private final String currency;

    /**
     * Leaves the currency null, so getCurrency returns null for such a price.
     */
    public BidPrice(String price) {
        this(price, null);
    }

    public BidPrice(String price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
