/*
 * Public reward video object: it builds one VideoAdController for its request and registers itself
 * as both load and play listener. Each controller callback is then forwarded to the app's
 * TBVivaRewardListener, with load fail renamed to load error and reward to rewarded. The listener
 * can be set or replaced at any time; while it is null, events are dropped, not queued.
 */
package com.renberix.sdk.reward;

import android.app.Activity;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.VideoAdController;
import com.renberix.sdk.models.AdInfo;

import java.util.HashMap;

/** A reward video placement, driven by one VideoAdController. */
public class TBVivaReward implements VideoAdController.LoadListener, VideoAdController.PlayListener {
    private final TBVivaRewardRequest request;
    private final VideoAdController controller;
    private TBVivaRewardListener listener;

    public TBVivaReward(Activity activity, TBVivaRewardRequest request) {
        this.request = request;
        // Passing this as both listeners makes every controller event reach the app only through
        // the forwarding methods below.
        controller = new VideoAdController(request, null, this, this);
    }

    public void setRewardedAdListener(TBVivaRewardListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Each load reuses the request given to the constructor.
        controller.loadAd(request, false);
    }

    public boolean isReady() {
        return controller.hasReadyAd();
    }

    /** The options may carry "scene_id" and "scene_desc". */
    public void show(Activity activity, HashMap<String, String> options) {
        controller.showAd(activity, options);
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        // Every forwarder checks for null because setRewardedAdListener may not have been called
        // yet.
        if (listener != null) listener.onVideoAdLoadSuccess(placementId);
    }

    @Override
    public void onVideoAdLoadFail(TBVivaError error, String placementId) {
        if (listener != null) listener.onVideoAdLoadError(error, placementId);
    }

    @Override
    public void onVideoAdPlayStart(AdInfo info) {
        if (listener != null) listener.onVideoAdPlayStart(info);
    }

    @Override
    public void onVideoAdPlayEnd(AdInfo info) {
        if (listener != null) listener.onVideoAdPlayEnd(info);
    }

    @Override
    public void onVideoAdPlayError(TBVivaError error, String placementId) {
        if (listener != null) listener.onVideoAdPlayError(error, placementId);
    }

    @Override
    public void onVideoAdClosed(AdInfo info) {
        if (listener != null) listener.onVideoAdClosed(info);
    }

    @Override
    public void onVideoAdReward(AdInfo info, TBVivaRewardInfo rewardInfo) {
        // The controller's reward event reaches the app as onVideoRewarded, with the AdInfo and
        // the reward info unchanged.
        if (listener != null) listener.onVideoRewarded(info, rewardInfo);
    }

    @Override
    public void onVideoAdClicked(AdInfo info) {
        if (listener != null) listener.onVideoAdClicked(info);
    }
}
