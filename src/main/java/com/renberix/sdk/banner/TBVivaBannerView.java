/*
 * loadAd creates one BannerAdController with an AdListener that places each ad view in this layout
 * and forwards every event to the listener set at that moment. The controller asks through
 * VisibilityCallback whether a refresh may happen. After checkVisibleStart it receives each
 * visibility change of the slot with the current ad view. Closing the ad empties the slot, which
 * turns refresh off and stops visibility reports.
 */
package com.renberix.sdk.banner;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.egrows.sdk.sdk.common.utils.ViewUtil;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.BannerAdController;
import com.renberix.sdk.models.AdInfo;

/**
 * A banner slot driven by one BannerAdController: it holds the loaded ad view, swaps it for the
 * refreshed one, and tells the controller when the ad view becomes visible or hidden.
 */
public class TBVivaBannerView extends FrameLayout implements BannerAdController.VisibilityCallback {
    private final Activity activity;
    private BannerAdController controller;
    private TBVivaBannerListener listener;
    private boolean autoAnimation, watching;
    private View adView;

    public TBVivaBannerView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
    }

    public void setAdListener(TBVivaBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(TBVivaBannerRequest request) {
        // The controller is made on the first call; later calls keep it and pass the new request
        // only to handleFilterResult.
        if (controller == null) controller = new BannerAdController(activity, request, new BannerAdController.AdListener() {
            @Override
            public void onAdAutoRefreshed(AdInfo adInfo, View view) {
                // Refreshed ads fade in when autoAnimation is on; the first load below never
                // animates.
                setAdView(view, autoAnimation);
                if (listener != null) listener.onAdAutoRefreshed(adInfo);
            }

            @Override
            public void onAdAutoRefreshFail(TBVivaError error, String placementId) {
                if (listener != null) listener.onAdAutoRefreshFail(error, placementId);
            }

            @Override
            public void onAdLoadSuccess(View view, String placementId) {
                setAdView(view, false);
                if (listener != null) listener.onAdLoadSuccess(placementId);
            }

            @Override
            public void onAdLoadError(TBVivaError error, String placementId) {
                if (listener != null) listener.onAdLoadError(error, placementId);
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                if (listener != null) listener.onAdShown(adInfo);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                if (listener != null) listener.onAdClicked(adInfo);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // With adView null, isCanRefresh turns false and visibility changes are no longer
                // forwarded.
                removeAllViews();
                adView = null;
                if (listener != null) listener.onAdClosed(adInfo);
            }
        }, this);
        controller.handleFilterResult(request);
    }

    public boolean isReady() {
        // False before the first loadAd.
        return controller != null && controller.isReady();
    }

    /** Puts the ad view (with the size its adapter gave it) in place of the one shown before. */
    private void setAdView(View view, boolean animate) {
        // A view can have only one parent, so it is detached from any old one before addView.
        ViewUtil.removeFromParent(view);
        removeAllViews();
        adView = view;
        addView(view);
        if (animate) view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }

    @Override
    public boolean isCanRefresh() {
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window.
        return adView != null && isShown();
    }

    @Override
    public void checkVisibleStart() {
        watching = true;
        // Reported at once when already shown, because no visibility change may follow.
        if (isShown()) controller.onVisibilityChanged(true, adView);
    }

    /** Attached and shown, or hidden or detached (itself or a parent). */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Nothing is sent before checkVisibleStart or while there is no ad view.
        if (watching && adView != null) controller.onVisibilityChanged(isVisible, adView);
    }
}
