package com.torlavio.sdk;

/** One purchase as the game asks for it; price as the game gives it. */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * An int, so a fractional price cannot be held; nothing here converts units.
     */
    private int price;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
}
