/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): splash callbacks (the String is the placement id). */
package com.vivasg.sdk.Splash;

import com.vivasg.sdk.SGVivaAdError;

public interface SGVivSplashListener {
    void onSplashAdLoadSuccess(String placementId);
    void onSplashAdLoadFail(SGVivaAdError error, String placementId);
    void onSplashAdShow(String placementId);
    void onSplashAdShowError(SGVivaAdError error, String placementId);
    void onSplashAdClick(String placementId);
    void onSplashAdSkip(String placementId);
    void onSplashAdClose(String placementId);
}
