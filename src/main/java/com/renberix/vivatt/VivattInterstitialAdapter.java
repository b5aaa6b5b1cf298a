/*
 * Connects the mediation framework's interstitial calls to a single VivattFullScreenVideoAd held
 * in one field. loadAd creates and loads that ad, isReady and showAd pass through to it, destroyAd
 * releases it, and bidding results are forwarded to it. An exception while starting a load, or a
 * show with no ad, becomes an adapter error callback instead of an exception.
 */
package com.renberix.vivatt;

import android.app.Activity;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * TT interstitial (channel 13): a full-screen video, which reports its own events to this adapter.
 */
public class VivattInterstitialAdapter extends TBVivaCustomInterstitialAdapter {
    private VivattInterstitialAd interstitialAd;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // A missing key gives null, which is passed on unchanged. A non-String value throws
            // ClassCastException, which the catch below turns into a load failure.
            String placementId = (String) serverExtras.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
            // The ad is handed this adapter so it can report its events back through it.
            interstitialAd = new VivattFullScreenVideoAd(this);
            interstitialAd.loadAd(placementId, localExtras, serverExtras);
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "TT loadAd error " + e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> showOptions, Map<String, Object> serverExtras) {
        // With no ad (never loaded, or after destroyAd) the caller still gets a callback, as a
        // play error.
        if (interstitialAd != null) {
            interstitialAd.showAd(activity, showOptions, serverExtras);
        } else {
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "TT interstitial not loaded"));
        }
    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Once cleared, isReady is false and showAd reports a play error until the next load.
            interstitialAd = null;
        }
    }

    /** A win is told the price paid, a loss the winning price (reason 1, lower price). */
    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        try {
            if (interstitialAd != null) {
                // parseDouble throws on null or non-numeric text, and the catch below only logs
                // it, so TT is told nothing. Example: "12.5" calls win(12.5).
                if (win) interstitialAd.win(Double.parseDouble(price));
                else interstitialAd.loss(Double.parseDouble(price), "1", null);
            }
        } catch (RuntimeException e) {
            SGVivaLog.i(getClass().getSimpleName() + " bad price " + price);
        }
    }
}
