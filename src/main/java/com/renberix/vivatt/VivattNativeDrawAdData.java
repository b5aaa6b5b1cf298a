/*
 * Wraps one TTDrawFeedAd for the framework's native API. The text getters read straight from the
 * TT ad. bindViewForInteraction registers the given views with TT and passes TT's click and show
 * callbacks to the app's listener, if one is set, and then to the adapter. bindMediaView places
 * TT's own video view in the media layout. The ad and the adapter are fixed at construction. The
 * listener is the only mutable state and is read each time an event fires, so it may be set before
 * or after binding.
 */
package com.renberix.vivatt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

/**
 * Adapts a self-rendered TT draw ad (a vertical video) to TBVivaNativeData: its texts, its video
 * view in the media layout, and its show and click reported to the app's listener and the adapter.
 */
public class VivattNativeDrawAdData implements TBVivaNativeData {
    /**
     * Source of every getter and binding; getTtFeedAd exposes it as a TTFeedAd.
     */
    private final TTDrawFeedAd ttFeedAd;
    /**
     * Receives show and click reports and supplies the ad info and channel id.
     */
    private final TBVivaCustomNativeAdapter adAdapter;
    /**
     * May stay null; each event checks it at the moment it fires.
     */
    private NativeAdInteractionListener interactionListener;

    public VivattNativeDrawAdData(TTDrawFeedAd ad, TBVivaCustomNativeAdapter adAdapter) {
        this.ttFeedAd = ad;
        this.adAdapter = adAdapter;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View extraView) {
        // TT registers views only against a ViewGroup, so any other container, or null, makes this
        // method do nothing and no show or click is reported.
        if (!(container instanceof ViewGroup)) return;
        ttFeedAd.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view) {
                // The app's listener hears the click before the adapter reports it, and both see
                // the adapter's ad info.
                if (interactionListener != null) interactionListener.onADClicked(adAdapter.getAdInFo());
                adAdapter.callNativeAdClick(VivattNativeDrawAdData.this);
            }

            @Override
            public void onAdShow() {
                if (interactionListener != null) interactionListener.onADExposed(adAdapter.getAdInFo());
                // The outer object is passed, not the anonymous listener, so the adapter receives
                // the data object it returned.
                adAdapter.callNativeAdShow(VivattNativeDrawAdData.this);
            }
        });
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaLayout) {
        if (mediaLayout != null) {
            // Clearing first stops a rebind from stacking a second video view. -1, -1 makes TT's
            // view fill the layout (MATCH_PARENT both ways).
            mediaLayout.removeAllViews();
            mediaLayout.addView(ttFeedAd.getAdView(), new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /** As the other self-rendered ads: the render makes and fills the view, the container holds only it. */
    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer container, TBVivaNativeRender render) {
        if (render != null) {
            // The render builds a view for pattern type 4 and fills it from this object. A null
            // render leaves the container untouched.
            View view = render.createView(activity, getAdPatternType());
            render.renderAdView(view, this);
            if (container != null) {
                container.removeAllViews();
                // -1, -2 is full width with the height wrapped to the content.
                container.addView(view, new ViewGroup.LayoutParams(-1, -2));
            }
        }
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public String getTitle() {
        return ttFeedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return ttFeedAd.getDescription();
    }

    @Override
    public String getCTAText() {
        return ttFeedAd.getButtonText();
    }

    /** 4: video. */
    @Override
    public int getAdPatternType() {
        return 4;
    }

    @Override
    public boolean isNativeDrawAd() {
        return true;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public int getNetworkId() {
        // The channel id comes from the adapter, not from TT.
        return adAdapter.getChannelId();
    }

    // Playback, images, dislike and downloads belong to TT's video view; these have nothing to do.
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void render() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public int getInteractionType() {
        // This and the getters below return fixed empty values; none of them reads the TT ad.
        return 0;
    }

    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public View getExpressAdView() {
        return null;
    }
}
