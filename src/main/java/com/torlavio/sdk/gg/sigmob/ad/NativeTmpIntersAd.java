/*
 * Shows a native template interstitial ad. doLoad requests one native ad and keeps the returned
 * data list. doShow inflates a fresh overlay from a layout resource, renders the first ad's
 * express view and places it in the overlay's container. The overlay is added to the host
 * activity's content view hidden and made visible only once an express view exists. doHide, or the
 * close button through hide(), hides it again and empties the container, and each outcome goes to
 * the base class through onLoad, onShow, onHide and onAdEventCallback with an event name.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRequest;
import com.egrows.sdk.sdk.common.utils.ViewUtil;

import java.util.List;

/**
 * 原生模板插屏广告
 */
public class NativeTmpIntersAd extends SigmobAdInst {

    /**
     * Created anew on each load; the load callback reads its data list.
     */
    private TBVivaNative nativeAd;
    private ViewGroup nativeTemplateView;
    /**
     * Set only when a load returns at least one item, and doShow uses only the first entry.
     */
    private List<TBVivaNativeData> nativeAdDataList;
    private ViewGroup adContainer;
    /**
     * Non-null only after canvasView has rendered express ad data; doShow treats null as a failed
     * show.
     */
    private View expressAdView;

    @Override
    protected void doInit() {
        super.doInit();
        // Type tag for this placement, assigned after the base init has run.
        adType = "mar_native_tmp_inters_ad";
    }

    @Override
    protected void doLoad(String adId) {
        super.doLoad(adId);

        TBVivaNativeRequest adRequest = new TBVivaNativeRequest(adId, null, 1, null);
        nativeAd = new TBVivaNative(MARSDK.getInstance().getContext(), adRequest);
        // The result arrives through the listener, and an empty or null data list is reported as a
        // load failure just like an SDK error.
        nativeAd.loadAd(new TBVivaNative.NativeAdLoadListener() {
            @Override
            public void onError(TBVivaError tbVivaError, String s) {
                onLoad(false, tbVivaError.toString());
                onAdEventCallback("ad_load_failed");
            }

            @Override
            public void onFeedAdLoad(String s) {
                List<TBVivaNativeData> ads = nativeAd.getNativeADDataList();
                // Rejecting size() <= 0 guarantees that a stored list always has a first element
                // for canvasView.
                if (ads == null || ads.size() <= 0) {
                    onLoad(false, "getNativeADDataList is null.");
                    onAdEventCallback("ad_load_failed");
                } else {
                    nativeAdDataList = ads;
                    onLoad(true, null);
                    onAdEventCallback("ad_load_success");
                }
            }
        });

    }

    @Override
    protected void doShow() {
        super.doShow();

        // canvasView inflates a new overlay on every show and may set expressAdView, so it has to
        // run before the null check below.
        canvasView();

        if (expressAdView == null) {
            onShow(false, "expressAdView is null.");
            onAdEventCallback("ad_play_failed");
        } else {
            // Any earlier child is removed from the container before the rendered ad view is
            // attached, then the hidden overlay is made visible.
            adContainer.removeAllViews();
            adContainer.addView(expressAdView);
            nativeTemplateView.setVisibility(View.VISIBLE);
            adContainer.requestLayout();

            onShow(true, null);
            onAdEventCallback("ad_play");
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        // nativeTemplateView is null until the first show, so a hide before any show only reports
        // the hide events.
        if (nativeTemplateView != null) {
            nativeTemplateView.setVisibility(View.GONE);
            adContainer.removeAllViews();
        }

        onHide();
        onAdEventCallback("ad_hide");
    }

    /**
     * The steps run in order: the old overlay is detached so repeated shows do not stack overlays,
     * the new one is added hidden, and only then is the ad data bound and rendered.
     */
    private void canvasView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The layout is resolved by resource name at runtime, so it must exist under that name in
        // the host app's package.
        int layoutId = MARSDK.getInstance().getContext().getResources()
                .getIdentifier("mar_sigmob_native_template_inters", "layout",
                        MARSDK.getInstance().getContext().getPackageName());

        LayoutInflater inflater = LayoutInflater.from(MARSDK.getInstance().getContext());
        ViewUtil.removeFromParent(nativeTemplateView);
        nativeTemplateView = (ViewGroup) inflater.inflate(layoutId, null);
        adContainer = (ViewGroup) findId(nativeTemplateView, MARSDK.getInstance().getContext(), "ad_container");

        // The close button goes through hide() rather than hiding the view directly.
        ImageView close = (ImageView) findId(nativeTemplateView, MARSDK.getInstance().getContext(), "xa_native_inters_template_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // Optional view; when present its background is cast to an AnimationDrawable and started
        // after the overlay is attached.
        ImageView streamerView = (ImageView) findId(nativeTemplateView, MARSDK.getInstance().getContext(), "mar_paster_streamer");

        MARSDK.getInstance().getContext().addContentView(nativeTemplateView, params);
        if (streamerView != null) {
            AnimationDrawable streamerAnimation = (AnimationDrawable) streamerView.getBackground();
            streamerAnimation.start();
        }
        // Kept hidden here; doShow makes it visible only when an express view was produced.
        nativeTemplateView.setVisibility(View.GONE);

        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            TBVivaNativeData nativeAdData = nativeAdDataList.get(0);

            bindListener(nativeAdData);

            // Ad data that is not an express ad gets listeners bound but is never rendered, so
            // expressAdView is not set from it.
            if (nativeAdData.isExpressAd()) {
                nativeAdData.render();
                expressAdView = nativeAdData.getExpressAdView();
            }
        }
    }

    /**
     * Only clicks and errors reach the base callbacks; exposure, render success and the dislike
     * dialog's showing are just logged.
     */
    private void bindListener(TBVivaNativeData nativeAdData) {
        nativeAdData.setInteractionListener(new TBVivaNativeData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                Log.d("MARSDK-AD", "NativeTmpIntersAd onADExposed." + adInfo.toString());
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                Log.d("MARSDK-AD", "NativeTmpIntersAd onADClicked");

                onAdEventCallback("ad_click");
            }

            @Override
            public void onADError(AdInfo adInfo, TBVivaError tbVivaError) {
                Log.e("MARSDK-AD", "NativeTmpIntersAd onADError." + tbVivaError.toString());
                // An error after display is reported as a failed show, even when doShow has
                // already reported success.
                onShow(false, tbVivaError.toString());
                onAdEventCallback("ad_play_failed");
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float v, float v1) {
                Log.d("MARSDK-AD", "NativeTmpIntersAd onADRenderSuccess");
            }
        });

        nativeAdData.setDislikeInteractionCallback(MARSDK.getInstance().getContext(), new TBVivaNativeData.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                Log.d("MARSDK-AD", "NativeTmpIntersAd setDislikeInteractionCallback onShow");
            }

            @Override
            public void onSelected(int i, String s, boolean b) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Looks up the view id by resource name in the context's package at runtime, so ids need not
     * be known at compile time.
     */
    private View findId(ViewGroup container, Context cxt, String idName) {
        return container.findViewById(
                cxt.getResources().getIdentifier(idName,
                        "id",
                        cxt.getPackageName()));
    }
}
