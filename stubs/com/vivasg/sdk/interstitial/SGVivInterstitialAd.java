/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): interstitial. Fill and price as in SGVivAd;
 * show() plays at once: start, click, end, close, each later on the main looper.
 */
package com.vivasg.sdk.interstitial;

import com.vivasg.sdk.SGVivAd;
import com.vivasg.sdk.SGVivaAdError;

import java.util.Map;

public class SGVivInterstitialAd extends SGVivAd {
    private SGVivInterstitialAdListener listener;

    public SGVivInterstitialAd(SGVivInterstitialRequest request) {
        super(request);
    }

    public void setSGVivInterstitialAdListener(SGVivInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFill() {
        listener.onInterstitialAdPreLoadSuccess(placementId());
        listener.onInterstitialAdLoadSuccess(placementId());
    }

    @Override
    protected void onNoFill(SGVivaAdError error) {
        listener.onInterstitialAdPreLoadFail(placementId());
        listener.onInterstitialAdLoadError(error, placementId());
    }

    public void show(Map<String, String> options) {
        String pid = placementId();
        play(() -> listener.onInterstitialAdPlayError(new SGVivaAdError(500, "ad not ready"), pid),
                () -> listener.onInterstitialAdPlayStart(pid), () -> listener.onInterstitialAdClicked(pid),
                () -> listener.onInterstitialAdPlayEnd(pid), () -> listener.onInterstitialAdClosed(pid));
    }
}
