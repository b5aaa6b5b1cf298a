/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a banner's kind and size in dp. */
package com.mbridge.msdk.out;

public class BannerSize {
    private final int width, height;

    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
