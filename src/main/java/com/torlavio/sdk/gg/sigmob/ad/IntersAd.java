/*
 * Runs an interstitial ad through the SigmobAdInst lifecycle. doLoad creates a new
 * TBVivaInterstitial for the key and attaches a listener that turns load, play, click, close and
 * error callbacks into onLoad, onShow and onAdEventCallback calls. doShow plays the ad only when
 * it reports ready. Show success is reported when playback starts. Closing calls the inherited
 * hide(). doHide reports onHide and then passes 101 and "0" to MARSDK.onResult.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.models.AdInfo;

public class IntersAd extends SigmobAdInst {

    /**
     * Replaced on each doLoad; doShow uses whichever instance was loaded last.
     */
    private TBVivaInterstitial interstitialAd;

    @Override
    protected void doInit() {
        super.doInit();
        this.adType = "mar_inters_ad";
    }

    @Override
    protected void doLoad(String adKey) {
        super.doLoad(adKey);
        TBVivaInterstitialRequest loadRequest = new TBVivaInterstitialRequest(adKey, null, null);
        interstitialAd = new TBVivaInterstitial(MARSDK.getInstance().getContext(), loadRequest);
        interstitialAd.setInterstitialAdListener(new TBVivaInterstitialListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String adKey) {
                // This success path passes the key as onLoad's message.
                onLoad(true, adKey);
                onAdEventCallback("ad_load_success");
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                // Show success is confirmed here, when playback starts, not when doShow calls
                // show.
                SigMobAdCtrl.Inst().eventReport(2, adInfo);
                onShow(true, null);
                onAdEventCallback("ad_play");
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                onAdEventCallback("ad_click");
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                // hide() runs before the ad_hide event is sent.
                hide();
                onAdEventCallback("ad_hide");
            }

            @Override
            public void onInterstitialAdLoadError(TBVivaError errorInfo, String adkey) {
                onLoad(false, errorInfo.toString());
                onAdEventCallback("ad_load_failed");
            }

            @Override
            public void onInterstitialAdPlayError(TBVivaError error, String adkey) {
                // A play error reports onShow(false) with the error text, the same outcome as
                // doShow finding the ad not ready.
                onShow(false, error.toString());
                onAdEventCallback("ad_play_failed");
            }
        });
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    @Override
    protected void doShow() {
        super.doShow();
        // When the ad is not ready, failure is reported at once with a fixed message and show is
        // never called.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show(MARSDK.getInstance().getContext(), null);
        } else {
            onShow(false, "interstitialAd isReady false");
            onAdEventCallback("ad_play_failed");
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
        // Runs after onHide.
        MARSDK.getInstance().onResult(101, "0");
    }
}
