/*
 * Wraps a TBVivaBannerView as a banner ad inside the SigmobAdInst lifecycle of doInit, doLoad,
 * doShow and doHide. doLoad builds a fresh banner view and wires its listener, so load results
 * reach onLoad and ad events go out through onAdEventCallback as string tags; then it starts
 * loading. doShow puts the view into a new LinearLayout pinned to the top or bottom of the
 * activity's content frame, and doHide only hides that container. Both fields are shared across
 * these calls, and doShow adds the banner only if doLoad created it and it reports ready.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.banner.TBVivaBannerListener;
import com.renberix.sdk.banner.TBVivaBannerRequest;
import com.renberix.sdk.banner.TBVivaBannerView;
import com.renberix.sdk.models.AdInfo;
import com.egrows.sdk.sdk.common.utils.ViewUtil;

public class BannerAd extends SigmobAdInst {

    /**
     * Created anew by each doLoad, so doShow always attaches the instance from the latest load.
     */
    private TBVivaBannerView bannerView;

    /**
     * Replaced on every doShow and emptied on each doLoad, so an older banner view is not left
     * attached.
     */
    private ViewGroup bannerAdContainer;

    @Override
    protected void doInit() {
        super.doInit();
        this.adType = "mar_banner_ad";
    }

    @Override
    protected void doLoad(String adKey) {
        super.doLoad(adKey);
        bannerView = new TBVivaBannerView(MARSDK.getInstance().getContext());
        bannerView.setAutoAnimation(true);
        bannerView.setAdListener(new TBVivaBannerListener() {
            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {

            }

            @Override
            public void onAdLoadSuccess(String placementId) {
                // Success reaches the base class through onLoad with no message, then as the
                // ad_load_success event.
                onLoad(true, null);
                onAdEventCallback("ad_load_success");
            }

            @Override
            public void onAdAutoRefreshFail(TBVivaError errorInfo, String adUnitKey) {

            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                onAdEventCallback("ad_play");
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                onAdEventCallback("ad_click");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                onAdEventCallback("ad_hide");
            }

            @Override
            public void onAdLoadError(TBVivaError errorInfo, String adUnitKey) {
                // The error's toString text becomes the failure message given to onLoad.
                onLoad(false, errorInfo.toString());
                onAdEventCallback("ad_load_failed");
            }
        });

        // Emptying the old container detaches any earlier banner view before the new one loads.
        if (bannerAdContainer != null) {
            bannerAdContainer.removeAllViews();
        }
        // Only the ad key is set; the other two request arguments are null.
        TBVivaBannerRequest loadRequest = new TBVivaBannerRequest(adKey, null, null);
        if (null != bannerView) {
            bannerView.loadAd(loadRequest);
        }
    }

    @Override
    protected void doShow() {
        super.doShow();

        if (bannerAdContainer != null) {
            bannerAdContainer.removeAllViews();
            ViewUtil.removeFromParent(bannerAdContainer);
        }
        // A new container is created on every show. The previous one is emptied and taken off.
        bannerAdContainer = generateBannerViewContainer(MARSDK.getInstance().getContext(), showPos);
        // The banner is attached only when it exists and has finished loading; otherwise the new
        // container stays empty.
        if (bannerView != null && bannerView.isReady() && bannerAdContainer != null) {
            LinearLayout.LayoutParams bannerLayoutData = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerAdContainer.addView(bannerView, bannerLayoutData);
        }
        // onShow(true) is reported even when the check above added nothing.
        onShow(true, null);
    }

    @Override
    protected void doHide() {
        super.doHide();
        if (bannerAdContainer != null) {
            // Only sets GONE; the container and banner stay in the view tree until the next doShow
            // or doLoad empties them.
            bannerAdContainer.setVisibility(View.GONE);
        }
        onHide();
    }

    /**
     * Builds a vertical LinearLayout and adds it to the activity's android.R.id.content
     * FrameLayout at full width and wrapped height. Then it sets the gravity: pos 1 pins it
     * top-center, and any other value, e.g. 0 or 2, pins it bottom-center.
     */
    public static ViewGroup generateBannerViewContainer(Activity activity, int pos) {
        FrameLayout contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout bannerContainer = new LinearLayout(activity);
        bannerContainer.setOrientation(LinearLayout.VERTICAL);
        bannerContainer.setGravity(Gravity.FILL_HORIZONTAL);
        LinearLayout.LayoutParams bannerContainerLayoutData = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParent.addView(bannerContainer, bannerContainerLayoutData);
        // During addView the content frame swaps the LinearLayout params for its own
        // FrameLayout.LayoutParams, so this cast holds only after that call; requestLayout then
        // applies the gravity.
        if (pos == 1) {
            ((FrameLayout.LayoutParams) bannerContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            ((FrameLayout.LayoutParams) bannerContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        bannerContainer.requestLayout();
        return bannerContainer;
    }
}
