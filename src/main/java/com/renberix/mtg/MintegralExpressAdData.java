/*
 * Wraps a prebuilt Mintegral native-advanced view as express native ad data for the TBViva native
 * framework. The constructor takes the handler, the custom adapter and the view. The view is
 * handed out by getExpressAdView and reported by render, and both of those resume the handler.
 * Text, icon, logo, binding and video methods return empty strings, zero or null, or do nothing.
 * onADExposure, onADClicked and onADClosed are called from outside and forward to the listeners
 * stored by setInteractionListener and setDislikeInteractionCallback, so those setters must run
 * first or the events are dropped.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

public class MintegralExpressAdData implements TBVivaNativeData {
    /**
     * Set in the constructor and cleared by destroy. The getter and render both check it for null,
     * so after destroy getExpressAdView returns null and render does nothing.
     */
    private ViewGroup nativeExpressADView;
    /**
     * Only assigned by setInteractionListener, which ignores null, so a later null argument never
     * clears an earlier listener.
     */
    private NativeAdInteractionListener expressInteractionListener;
    private DislikeInteractionCallback dislikeInteractionCallback;
    private MBNativeAdvancedHandler mbNativeAdvancedHandler;
    /**
     * Supplies the channel id for getNetworkId and the ad info passed to the render, exposure and
     * click callbacks; when it is null, those callbacks are skipped.
     */
    private TBVivaCustomNativeAdapter adapter;

    public MintegralExpressAdData(MBNativeAdvancedHandler handler, TBVivaCustomNativeAdapter adapter, ViewGroup nativeExpressADView) {
        this.mbNativeAdvancedHandler = handler;
        this.adapter = adapter;
        this.nativeExpressADView = nativeExpressADView;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public View getExpressAdView() {
        // The handler is resumed every time the view is fetched, not just once. With no view, the
        // handler is left untouched.
        if (nativeExpressADView != null) {
            if (null != mbNativeAdvancedHandler) {
                mbNativeAdvancedHandler.onResume();
            }
            return nativeExpressADView;
        }
        return null;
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
    public String getCTAText() {
        return "";
    }

    @Override
    public int getInteractionType() {
        return 0;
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
    public int getAdPatternType() {
        return 0;
    }

    @Override
    public int getNetworkId() {
        if (adapter != null) {
            return adapter.getChannelId();
        }
        // Returns zero when no adapter was given.
        return 0;
    }

    @Override
    public void render() {
        // Rendering here only reports success, and only when the view, listener and adapter are
        // all set. The width and height passed along are the view's current size, which Android
        // gives as 0 until the view has been laid out.
        if (nativeExpressADView != null && expressInteractionListener != null && adapter != null) {
            expressInteractionListener.onADRenderSuccess(adapter.getAdInFo(), nativeExpressADView, nativeExpressADView.getWidth(), nativeExpressADView.getHeight());
            if (null != mbNativeAdvancedHandler) {
                mbNativeAdvancedHandler.onResume();
            }
        }
    }

    @Override
    public void destroy() {
        if (nativeExpressADView != null) {
            nativeExpressADView = null;
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickView, List<View> creativeView, View externalView) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int logoLayoutVisibility) {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener interactionListener) {
        if (interactionListener != null) {
            expressInteractionListener = interactionListener;
        }
    }

    /**
     * Exposure and click are not detected in this class; the caller must invoke these methods.
     * They are dropped when no listener or adapter is set.
     */
    public void onADExposure() {
        if (expressInteractionListener != null && adapter != null) {
            expressInteractionListener.onADExposed(adapter.getAdInFo());
        }
    }

    public void onADClicked() {
        if (expressInteractionListener != null && adapter != null) {
            expressInteractionListener.onADClicked(adapter.getAdInFo());
        }
    }

    public void onADClosed() {
        if (dislikeInteractionCallback != null) {
            // A close is reported to the dislike callback as a selection, not through the
            // interaction listener; without a callback it is dropped.
            dislikeInteractionCallback.onSelected(0, "mtg", true);
        }
    }

    @Override
    public void setDislikeInteractionCallback(final Activity activity, DislikeInteractionCallback dislikeInteractionCallback) {
        // Null is ignored and any earlier callback is kept; the activity argument is not used.
        if (dislikeInteractionCallback != null) {
            this.dislikeInteractionCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener mediaListener) {

    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer nativeAdView, TBVivaNativeRender nativeAdRender) {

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
    public void setDownloadListener(AppDownloadListener downloadListener) {
    }
}
