/*
 * Wraps a KsFeedAd as a template-style TBVivaNativeData. The SDK draws the whole ad view, so the
 * text, icon, binding and video-control methods are empty or return blanks. The constructor
 * registers a listener on the feed ad that forwards clicks and exposures both to the host listener
 * from setInteractionListener and to the adapter's callNativeAdClick or callNativeAdShow. Dislikes
 * go to the callback from setDislikeInteractionCallback. Listener fields are read when each event
 * arrives, so they must be set before an event to receive it. render reports the feed view and its
 * current size.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwad.sdk.api.KsFeedAd;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

/**
 * 快手信息流模板广告数据类
 */
public class VivaksExpressAdData implements TBVivaNativeData {

    /**
     * Holds this so the anonymous listener passes the outer object, not itself, to the adapter.
     */
    private TBVivaNativeData adData = this;
    private Context mContext;
    private KsFeedAd mKsFeedAd;
    private TBVivaCustomNativeAdapter mAdAdapter;

    public VivaksExpressAdData(Context context, final KsFeedAd ksFeedAd, final TBVivaCustomNativeAdapter adAdapter) {
        mContext = context;
        mKsFeedAd = ksFeedAd;
        mAdAdapter = adAdapter;
        if (mKsFeedAd != null) {
            mKsFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "----------onAdClicked-----------");
                    // The host listener hears the event only when both it and the adapter exist.
                    // The adapter is notified whether or not a host listener is set.
                    if (adInteractionListener != null) {
                        if(adAdapter != null){
                            adInteractionListener.onADClicked(adAdapter.getAdInFo());
                        }
                    }
                    if(adAdapter != null){
                        adAdapter.callNativeAdClick(adData);
                    }
                }

                @Override
                public void onAdShow() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onAdShow-----------");
                    if (adInteractionListener != null) {
                        if(adAdapter != null){
                            adInteractionListener.onADExposed(adAdapter.getAdInFo());
                        }
                    }
                    if(adAdapter != null){
                        adAdapter.callNativeAdShow(adData);
                    }
                }

                @Override
                public void onDislikeClicked() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDislikeClicked-----------");
                    if (dislikeInteractionCallback != null) {
                        // Reports the dislike with the fixed arguments 0, "ks" and true. Without a
                        // callback, the dislike is only logged.
                        dislikeInteractionCallback.onSelected(0, "ks", true);
                    }
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadTipsDialogDismiss-----------");

                }

                @Override
                public void onDownloadTipsDialogShow() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadTipsDialogShow-----------");

                }
            });
        }
    }

    /**
     * Both are null until their setters run. Until then, clicks and exposures reach only the
     * adapter, and dislikes reach no one.
     */
    private NativeAdInteractionListener adInteractionListener;
    private DislikeInteractionCallback dislikeInteractionCallback;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getCTAText() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public int getAdPatternType() {
        // Maps the material type so that 2 stays 2, 3 stays 3 and 1 becomes 4. Any other value, or
        // a missing ad, gives 0.
        if (mKsFeedAd != null) {
            if (mKsFeedAd.getMaterialType() == 2) {
                return 2;
            }
            if (mKsFeedAd.getMaterialType() == 3) {
                return 3;
            }
            if (mKsFeedAd.getMaterialType() == 1) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    public int getInteractionType() {
        if (mKsFeedAd != null) {
            // Only interaction types 1 and 2 pass through; any other value, or a missing ad,
            // yields 0.
            switch (mKsFeedAd.getInteractionType()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
        }
        return 0;
    }

    @Override
    public void bindViewForInteraction(Context context, View nativeAdView, List<View> clickViews, List<View> creativeViews, View dislikeView) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaContainer) {

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int imageMode) {

    }

    @Override
    public View getExpressAdView() {
        // Requests the feed view from the SDK with the stored context on each call. Returns null
        // when there is no ad.
        return mKsFeedAd == null ? null : mKsFeedAd.getFeedView(mContext);
    }

    @Override
    public void render() {
        // Does nothing unless the listener, ad and adapter are all present. The size is read right
        // after getFeedView, so a view not yet laid out reports 0 by 0.
        if (adInteractionListener != null && mKsFeedAd != null && mAdAdapter != null) {
            View adView = mKsFeedAd.getFeedView(mContext);
            adInteractionListener.onADRenderSuccess(mAdAdapter.getAdInFo(), adView, adView.getWidth(), adView.getHeight());
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer nativeDisplay, TBVivaNativeRender nativeRender) {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener interactionListener) {
        // A null argument keeps the previous listener instead of clearing it.
        if (interactionListener != null) {
            this.adInteractionListener = interactionListener;
        }
    }

    @Override
    public void setDislikeInteractionCallback(final Activity activity, DislikeInteractionCallback callback) {
        // As with the interaction listener, a null callback leaves any earlier one in place.
        if (callback != null) {
            this.dislikeInteractionCallback = callback;
        }
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public int getNetworkId() {
        // Falls back to 0 when the wrapper was built without an adapter.
        return mAdAdapter != null ? mAdAdapter.getChannelId() : 0;
    }

    /**
     * Returns the wrapped ad as given to the constructor, which may be null.
     */
    public KsFeedAd getKsFeedAd() {
        return mKsFeedAd;
    }
}
