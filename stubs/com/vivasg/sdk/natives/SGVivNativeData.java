/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): one native ad. */
package com.vivasg.sdk.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivasg.sdk.SGVivaAdError;

import java.util.List;

public interface SGVivNativeData {
    String getTitle();
    String getDesc();
    String getIconUrl();
    String getCTAText();
    Bitmap getAdLogo();
    /** 1 video, 2 single image, 3 group image. */
    int getAdPatternType();
    void bindImageViews(List<ImageView> imageViews, int defaultImageRes);
    void bindMediaView(ViewGroup mediaLayout, NativeADMediaListener listener);
    void bindViewForInteraction(View container, List<View> clickViews, List<View> creativeViews, View dislikeView, NativeADEventListener listener);
    void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);
    void startVideo();
    void pauseVideo();
    void resumeVideo();
    void stopVideo();
    void destroy();

    interface NativeADMediaListener {
        void onVideoLoad();
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoCompleted();
        void onVideoError(SGVivaAdError error);
    }

    interface DislikeInteractionCallback {
        void onShow();
        void onSelected(int position, String value, boolean enforce);
        void onCancel();
    }
}
