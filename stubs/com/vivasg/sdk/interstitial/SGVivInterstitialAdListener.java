/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): interstitial callbacks (the String is the placement id). */
package com.vivasg.sdk.interstitial;

import com.vivasg.sdk.SGVivaAdError;

public interface SGVivInterstitialAdListener {
    void onInterstitialAdPreLoadSuccess(String placementId);
    void onInterstitialAdPreLoadFail(String placementId);
    void onInterstitialAdLoadSuccess(String placementId);
    void onInterstitialAdLoadError(SGVivaAdError error, String placementId);
    void onInterstitialAdPlayStart(String placementId);
    void onInterstitialAdPlayEnd(String placementId);
    void onInterstitialAdPlayError(SGVivaAdError error, String placementId);
    void onInterstitialAdClicked(String placementId);
    void onInterstitialAdClosed(String placementId);
}
