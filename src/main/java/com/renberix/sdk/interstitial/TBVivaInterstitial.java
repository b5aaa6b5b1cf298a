/*
 * Wraps one VideoAdController and registers itself as both its load listener and its play
 * listener. loadAd, isReady and show delegate to the controller. Each callback is forwarded to the
 * TBVivaInterstitialListener under the matching interstitial name, but only when a listener is
 * set. The reward callback has an empty body.
 */
package com.renberix.sdk.interstitial;

import android.app.Activity;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.VideoAdController;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.reward.TBVivaRewardInfo;

import java.util.HashMap;

/** An interstitial placement, driven by one VideoAdController; reward events are dropped. */
public class TBVivaInterstitial implements VideoAdController.LoadListener, VideoAdController.PlayListener {
    private final TBVivaInterstitialRequest request;
    private final VideoAdController controller;
    private TBVivaInterstitialListener listener;

    /**
     * The activity parameter is not used; the controller gets the request, null, and this object
     * twice.
     */
    public TBVivaInterstitial(Activity activity, TBVivaInterstitialRequest request) {
        this.request = request;
        controller = new VideoAdController(request, null, this, this);
    }

    public void setInterstitialAdListener(TBVivaInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Loads with the request given at construction, whatever happened since.
        controller.loadAd(request, false);
    }

    public boolean isReady() {
        return controller.hasReadyAd();
    }

    public void show(Activity activity, HashMap<String, String> options) {
        controller.showAd(activity, options);
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        // Events that arrive before setInterstitialAdListener is called are lost, not queued.
        if (listener != null) listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    public void onVideoAdLoadFail(TBVivaError error, String placementId) {
        if (listener != null) listener.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    public void onVideoAdPlayStart(AdInfo info) {
        if (listener != null) listener.onInterstitialAdPlayStart(info);
    }

    @Override
    public void onVideoAdPlayEnd(AdInfo info) {
        if (listener != null) listener.onInterstitialAdPlayEnd(info);
    }

    @Override
    public void onVideoAdPlayError(TBVivaError error, String placementId) {
        if (listener != null) listener.onInterstitialAdPlayError(error, placementId);
    }

    @Override
    public void onVideoAdClosed(AdInfo info) {
        if (listener != null) listener.onInterstitialAdClosed(info);
    }

    @Override
    public void onVideoAdReward(AdInfo info, TBVivaRewardInfo rewardInfo) {
    }

    @Override
    public void onVideoAdClicked(AdInfo info) {
        if (listener != null) listener.onInterstitialAdClicked(info);
    }
}
