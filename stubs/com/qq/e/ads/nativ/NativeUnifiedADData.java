/*
 * Stand-in for the GDT ad network SDK (com.qq.e): one self-rendered native ad. The stand-in's ads are
 * plain images (pattern 1), no app download, no video: what that leaves empty is written here.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;
import java.util.Map;

public interface NativeUnifiedADData {
    String getTitle();
    String getDesc();
    int getECPM();
    void bindImageViews(List<ImageView> imageViews, int defaultImageRes);
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews, List<View> creativeViews);
    void setNativeAdEventListener(NativeADEventListener listener);

    default String getIconUrl() { return ""; }
    /** 1 two images, 2 video, 3 three images, 4 one image. */
    default int getAdPatternType() { return 1; }
    /** 0 not installed, 1 installed, 2 installing, 4 downloading, 8 downloaded, 16 failed, 32 paused. */
    default int getAppStatus() { return 0; }
    default boolean isAppAd() { return false; }
    default boolean isWeChatCanvasAd() { return false; }
    default void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) { }
    default void setDownloadConfirmListener(DownloadConfirmListener listener) { }
    default void sendWinNotification(Map<String, Object> info) { }
    default void sendLossNotification(Map<String, Object> info) { }
    default void startVideo() { }
    default void pauseVideo() { }
    default void resumeVideo() { }
    default void stopVideo() { }
    default void resume() { }
    default void destroy() { }
}
