/*
 * Runs a video interstitial through the SigmobAdInst lifecycle with the same flow as the plain
 * interstitial, tagged mar_inters_video_ad. doLoad builds a new TBVivaInterstitial and a listener
 * that maps each callback to onLoad, onShow and onAdEventCallback, then loads it. doShow plays the
 * ad only if it is ready. Finished playback sends ad_play_success, and closing calls the inherited
 * hide(). In doHide, onResult(101, "0") is called before onHide.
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

public class IntersVideoAd extends SigmobAdInst {

    /**
     * Replaced on each doLoad; doShow uses the latest instance.
     */
    private TBVivaInterstitial interstitialAd;

    @Override
    protected void doInit() {
        super.doInit();
        this.adType = "mar_inters_video_ad";
    }

    @Override
    protected void doLoad(String adKey) {
        super.doLoad(adKey);
        TBVivaInterstitialRequest loadRequest = new TBVivaInterstitialRequest(adKey, null, null);
        interstitialAd = new TBVivaInterstitial(MARSDK.getInstance().getContext(), loadRequest);
        interstitialAd.setInterstitialAdListener(new TBVivaInterstitialListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String adKey) {
                onLoad(true, adKey);
                onAdEventCallback("ad_load_success");
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                SigMobAdCtrl.Inst().eventReport(2, adInfo);
                // Show success is reported only once playback starts; doShow itself reports only
                // the not-ready failure.
                onShow(true, null);
                onAdEventCallback("ad_play");
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                // Fires when playback ends, separate from close, which follows later through
                // onInterstitialAdClosed.
                onAdEventCallback("ad_play_success");
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                onAdEventCallback("ad_click");
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                // hide() runs first, then the ad_hide event.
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
                // A play error gives onShow(false) with the error text and sends ad_play_failed.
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
        // If the ad is missing or not ready, the else branch reports failure with a fixed message
        // and nothing is shown.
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
        // Here the result goes to MARSDK before onHide.
        MARSDK.getInstance().onResult(101, "0");
        onHide();
    }
}
