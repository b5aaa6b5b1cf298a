/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): image interstitial, its ids in a map ("unit_id",
 * MBridgeConstans.PLACEMENT_ID). Fill as in MBAdHandler; show plays at once: show, click, close.
 */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBAdHandler;

import java.util.Map;

public class MBInterstitialHandler extends MBAdHandler {
    private InterstitialListener listener;

    public MBInterstitialHandler(Context context, Map<String, Object> properties) {
        super(properties);
    }

    public void setInterstitialListener(InterstitialListener listener) { this.listener = listener; }
    public void preload() { load(false, null); }

    public void show() {
        show(() -> listener.onInterstitialShowFail(ids, "ad not ready"), () -> listener.onInterstitialShowSuccess(ids),
                () -> listener.onInterstitialAdClick(ids), () -> listener.onInterstitialClosed(ids));
    }

    @Override
    protected void onFill() {
        listener.onInterstitialLoadSuccess(ids);
    }

    @Override
    protected void onNoFill(String error) {
        listener.onInterstitialLoadFail(ids, error);
    }
}
