/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): image interstitial callbacks. */
package com.mbridge.msdk.out;

public interface InterstitialListener {
    void onInterstitialLoadSuccess(MBridgeIds ids);
    void onInterstitialLoadFail(MBridgeIds ids, String errorMsg);
    void onInterstitialShowSuccess(MBridgeIds ids);
    void onInterstitialShowFail(MBridgeIds ids, String errorMsg);
    void onInterstitialAdClick(MBridgeIds ids);
    void onInterstitialClosed(MBridgeIds ids);
}
