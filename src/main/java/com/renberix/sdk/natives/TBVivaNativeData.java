/*
 * Declares what each channel's native adapter provides for one loaded ad. It covers binding to the
 * app's views (images, media and interaction views, or connectAdToView with the app's own render),
 * video controls, content and type getters, and listener setters. The nested interfaces carry back
 * ad, video, dislike and download events.
 */
package com.renberix.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

import java.util.List;

/** One loaded native ad, as every channel's native adapter hands it to the app. */
public interface TBVivaNativeData {
    void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes);

    void bindMediaView(Context context, ViewGroup mediaLayout);

    void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View extraView);

    /**
     * The alternative to the bind* calls: the app hands over a TBVivaNativeContainer and a
     * TBVivaNativeRender, whose createView gets a pattern type and whose renderAdView gets this
     * data.
     */
    void connectAdToView(Activity activity, TBVivaNativeContainer container, TBVivaNativeRender render);

    void destroy();

    void render();

    View getAdChoice();

    Bitmap getAdLogo();

    View getExpressAdView();

    /** 0 unknown, 1 small image, 2 large image, 3 group image, 4 video. */
    int getAdPatternType();

    int getInteractionType();

    int getNetworkId();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getCTAText();

    boolean isExpressAd();

    boolean isNativeDrawAd();

    void pauseVideo();

    void resumeVideo();

    void startVideo();

    void stopVideo();

    void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    void setDownloadListener(AppDownloadListener listener);

    void setInteractionListener(NativeAdInteractionListener listener);

    void setMediaListener(NativeADMediaListener listener);

    /**
     * Ad events carry the AdInfo of the source; onADRenderSuccess also hands over the rendered
     * view with its width and height as floats.
     */
    interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADError(AdInfo adInfo, TBVivaError error);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);
    }

    interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onVideoError(TBVivaError error);
    }

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    interface AppDownloadListener {
        void onIdle();

        /**
         * Progress callbacks give total and current byte counts; onDownloadFinished gives only the
         * total, and onInstalled no sizes.
         */
        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }
}
