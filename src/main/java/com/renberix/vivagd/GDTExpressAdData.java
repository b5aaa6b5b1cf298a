/*
 * Presents one GDT NativeExpressADView to the SDK as a template-rendered native ad. isExpressAd
 * reports true and getExpressAdView hands back the view itself. The text, icon, logo and binding
 * members return empty values or do nothing, because the view draws its own content. Callers store
 * listeners through setInteractionListener, setDislikeInteractionCallback and setMediaListener,
 * then call render(). Render, exposure, click and close events reach this object through its
 * public onX methods and are passed to whichever listener is stored, so events that arrive before
 * a listener is set are dropped. destroy releases the wrapped view.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

public class GDTExpressAdData implements TBVivaNativeData {

    /**
     * The wrapped ad view; each method that depends on it checks for null and falls back to null,
     * 0 or no action.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Receives render, exposure, click and error events; stays null until setInteractionListener
     * is given a non-null listener.
     */
    private NativeAdInteractionListener expressInteractionListener;
    /**
     * Receives the close event from onADClosed; only setDislikeInteractionCallback assigns it.
     */
    private DislikeInteractionCallback dislikeInteractionCallback;
    /**
     * Supplies the network id through getChannelId; when it is null, getNetworkId returns 0.
     */
    private TBVivaCustomNativeAdapter adapter;

    public GDTExpressAdData(NativeExpressADView adView, TBVivaCustomNativeAdapter adapter) {
        this.nativeExpressADView = adView;
        this.adapter = adapter;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public View getExpressAdView() {
        if (nativeExpressADView != null) {
            return nativeExpressADView;
        }
        return null;
    }
    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public String getCTAText() {
        return "";
    }

    @Override
    public void destroy() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    /**
     * A null listener is ignored, so it cannot clear one that was stored earlier.
     */
    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        if (listener != null) {
            this.expressInteractionListener = listener;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    /**
     * Hooks video callbacks only when the bound data's pattern type is 2; for any other type no
     * media listener is attached and no video events arrive. Cached, start, pause, complete and
     * error events are forwarded, while init, loading, ready and page open or close are ignored.
     */
    @Override
    public void setMediaListener(NativeADMediaListener mediaListener) {
        if (nativeExpressADView != null) {
            // 2: GDT video pattern type
            if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                    @Override
                    public void onVideoInit(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onVideoLoading(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onVideoCached(NativeExpressADView nativeExpressADView) {
                        // Caching of the video is reported to the SDK as a load event.
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG,"-----------onVideoCached---------");
                        if (mediaListener != null) {
                            mediaListener.onVideoLoad();
                        }
                    }

                    @Override
                    public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

                    }

                    @Override
                    public void onVideoStart(NativeExpressADView nativeExpressADView) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG,"-----------onVideoStart---------");
                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoPause(NativeExpressADView nativeExpressADView) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG,"-----------onVideoPause---------");
                        if (mediaListener != null) {
                            mediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG,"-----------onVideoComplete---------");
                        if (mediaListener != null) {
                            mediaListener.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG,"-----------onVideoError---------" +
                                adError.toString());
                        if (mediaListener != null) {
                            // The SDK error carries the GDT error's text as its message before it
                            // is passed on.
                            TBVivaError tbError = TBVivaError.ERROR_AD_PLAY;
                            tbError.setMessage(adError.toString());
                            mediaListener.onVideoError(tbError);
                        }
                    }

                    @Override
                    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

                    }
                });
            }

        }
    }

    /**
     * The activity argument is not used; only a non-null callback replaces the stored one.
     */
    @Override
    public void setDislikeInteractionCallback(Activity context, DislikeInteractionCallback callback) {
        if (callback != null) {
            this.dislikeInteractionCallback = callback;
        }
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
    public int getAdPatternType() {
        // maps GDT pattern types to the SDK's pattern types
        if (nativeExpressADView != null) {
            // Example: a bound pattern type of 2 returns 4, types 1 and 4 both return 2, and 3
            // stays 3. Any other value falls through to 0, as does a null view.
            switch (nativeExpressADView.getBoundData().getAdPatternType()) {
                case 4:
                case 1:
                    return 2;
                case 3:
                    return 3;
                case 2:
                    return 4;
            }

        }
        return 0;
    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup nativeMediaView) {

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int viewType) {

    }

    @Override
    public void bindViewForInteraction(Context context,View nativeView,
                                       List<View> mClickViews, List<View> mCreativeViews, View adLogoView) {

    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer nativeAdContainer,
                                TBVivaNativeRender adRender) {

    }

    @Override
    public int getNetworkId() {
        if (adapter != null) {
            return adapter.getChannelId();
        }
        return 0;
    }

    /**
     * Starts rendering of the wrapped view; the result reaches the listener only when
     * onRenderSuccess or onRenderFail is later called on this object.
     */
    @Override
    public void render() {
        if (nativeExpressADView != null) {
            nativeExpressADView.render();
        }
    }

    /**
     * Passes the view's width and height as they are at the time of the call, so a view that has
     * not been laid out yet gives 0 for both.
     */
    public void onRenderSuccess(AdInfo adInfo,final NativeExpressADView nativeExpressADView) {
        if (expressInteractionListener != null) {
            expressInteractionListener.onADRenderSuccess(adInfo,nativeExpressADView,
                    nativeExpressADView.getWidth(),nativeExpressADView.getHeight());
        }
    }

    /**
     * Turns a render failure into onADError, using ERROR_AD_ADAPTER_PLAY with a fixed message; the
     * adView argument is not used.
     */
    public void onRenderFail(AdInfo adInfo,NativeExpressADView adView) {
        if (expressInteractionListener != null) {
            TBVivaError tbError = TBVivaError.ERROR_AD_ADAPTER_PLAY;
            tbError.setMessage("vivagd ad onRenderFail");
            expressInteractionListener.onADError(adInfo,tbError);
        }
    }

    public void onADExposure(AdInfo adInfo) {
        if (expressInteractionListener != null) {
            expressInteractionListener.onADExposed(adInfo);
        }
    }

    public void onADClicked(AdInfo adInfo) {
        if (expressInteractionListener != null) {
            expressInteractionListener.onADClicked(adInfo);
        }
    }

    /**
     * Treats closing as a dislike selection, passing the fixed arguments 0, "vivagd" and true to
     * the stored callback.
     */
    public void onADClosed() {
        if (dislikeInteractionCallback != null) {
            dislikeInteractionCallback.onSelected(0,"vivagd",true);
        }
    }
}
