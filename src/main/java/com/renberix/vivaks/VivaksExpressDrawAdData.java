/*
 * Wraps a KsDrawAd as a template-style TBVivaNativeData flagged as a draw ad. The SDK renders the
 * full view, so the text, icon, binding and video-control methods are empty or return blanks. The
 * constructor registers one listener on the draw ad. It forwards clicks and exposures to the host
 * listener from setInteractionListener and to the adapter, and forwards video start, pause,
 * resume, end and error events to the media listener from setMediaListener. Listener fields are
 * read when each event fires, so setters must run before the events they should catch. render
 * reports the draw view and its current size.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwad.sdk.api.KsDrawAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

/**
 * 快手Draw模板广告数据类
 */
public class VivaksExpressDrawAdData implements TBVivaNativeData {

    /**
     * Holds this so the anonymous listener passes the outer object, not itself, to the adapter.
     */
    private TBVivaNativeData adData = this;
    private Context mContext;
    private KsDrawAd mKsDrawAd;
    private TBVivaCustomNativeAdapter mAdAdapter;

    public VivaksExpressDrawAdData(Context context, KsDrawAd drawAd, final TBVivaCustomNativeAdapter adAdapter) {
        mContext = context;
        mKsDrawAd = drawAd;
        mAdAdapter = adAdapter;
        if (mKsDrawAd != null) {
            mKsDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "----------onAdClicked-----------");
                    // The host listener hears the event only when both it and the adapter exist.
                    // The adapter's callNativeAdClick runs whether or not a host listener is set.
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
                    // Exposure follows the same rule as clicks: the host listener needs an adapter
                    // present, while callNativeAdShow needs only the adapter.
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
                public void onVideoPlayStart() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayStart");
                    // Video lifecycle events go only to the media listener. Without one, they are
                    // just logged.
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPlayPause() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayPause");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayResume");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    // The SDK's end event is logged as complete and forwarded as onVideoCompleted.
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayComplete");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoPlayError() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayError");
                    if (nativeADMediaListener != null) {
                        // No detail from the SDK is passed on, and every play error is reported as
                        // the fixed ERROR_AD_PLAY.
                        nativeADMediaListener.onVideoError(TBVivaError.ERROR_AD_PLAY);
                    }
                }
            });
        }
    }

    /**
     * All three are null until their setters run. Events that arrive before then reach only the
     * adapter, or, for video events, no one.
     */
    private NativeAdInteractionListener adInteractionListener;
    private DislikeInteractionCallback dislikeInteractionCallback;
    private NativeADMediaListener nativeADMediaListener;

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
        if (mKsDrawAd != null) {
            if (mKsDrawAd.getMaterialType() == 2) {
                return 2;
            }
            if (mKsDrawAd.getMaterialType() == 3) {
                return 3;
            }
            if (mKsDrawAd.getMaterialType() == 1) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    public int getInteractionType() {
        if (mKsDrawAd != null) {
            // Only interaction types 1 and 2 pass through; any other value, or a missing ad,
            // yields 0.
            switch (mKsDrawAd.getInteractionType()) {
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
        // Requests the draw view from the SDK with the stored context on each call. Returns null
        // when there is no ad.
        return mKsDrawAd == null ? null : mKsDrawAd.getDrawView(mContext);
    }

    @Override
    public void render() {
        // Does nothing unless the listener, ad and adapter are all present. The size is read right
        // after getDrawView, so a view not yet laid out reports 0 by 0.
        if (adInteractionListener != null && mKsDrawAd != null && mAdAdapter != null) {
            View adView = mKsDrawAd.getDrawView(mContext);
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
        // A null listener keeps any earlier one, so video events keep going to it.
        if (listener != null) {
            this.nativeADMediaListener = listener;
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isNativeDrawAd() {
        // Returns true here, while the feed wrapper returns false; this is the only flag that
        // tells the two wrappers apart through the interface.
        return true;
    }

    @Override
    public int getNetworkId() {
        // Falls back to 0 when the wrapper was built without an adapter.
        return mAdAdapter != null ? mAdAdapter.getChannelId() : 0;
    }

    /**
     * Returns the wrapped ad as given to the constructor, which may be null.
     */
    public KsDrawAd getKsDrawAd() {
        return mKsDrawAd;
    }
}
