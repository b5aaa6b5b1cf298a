/*
 * Wraps one NativeUnifiedADData from the ad network SDK as a TBVivaNativeData, so the host app can
 * draw the ad itself. Call connectAdToView first: it creates the NativeAdContainer and, when a
 * TBVivaNativeRender is given, has it build and fill the view. bindViewForInteraction needs that
 * container to hook exposure, click, error and download-status events, and bindMediaView and
 * bindImageViews attach video and images. Events go both to listeners registered through the set*
 * methods and to the owning adapter's call* methods. Getters map the SDK's fields to this SDK's
 * codes, falling back to empty strings, 0 or a default label when no ad data is held.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 自页面广告和模板广告(模板自渲染)
 */
public class GDTNativeAdData implements TBVivaNativeData {

    //广点通原生广告
    private NativeUnifiedADData nativeUnifiedADData;
    /**
     * Created in connectAdToView; while it is null, bindViewForInteraction skips the SDK binding.
     */
    private NativeAdContainer nativeAdContainer;
    /**
     * Server-side options read by getVideoOption; may be null.
     */
    private Map<String, Object> serverExtra;
    //本类对象
    private TBVivaNativeData adData = this;
    //适配器
    private TBVivaCustomNativeAdapter adAdapter;
    //是否是draw广告
    private boolean isDrawAd = false;

    //视频播放监听
    private NativeADMediaListener nativeADMediaListener;
    //接收dislike点击的回调
    private DislikeInteractionCallback dislikeInteractionCallback;
    /**
     * Like the other listener fields, this is set only through a setter that ignores null, so once
     * set it cannot be cleared by passing null.
     */
    private NativeAdInteractionListener adInteractionListener;
    private AppDownloadListener downloadListener;
    /**
     * Held weakly so this data does not keep the activity alive; resume compares against it.
     */
    private WeakReference<Activity> activityWeakReference;

    /**
     * isDrawAd controls MediaView sizing in bindMediaView and the corner layout box in
     * bindViewForInteraction; serverExtra feeds getVideoOption.
     */
    public GDTNativeAdData(NativeUnifiedADData nativeUnifiedADData, TBVivaCustomNativeAdapter adAdapter, Map<String, Object> serverExtra, boolean isDrawAd) {
        this.nativeUnifiedADData = nativeUnifiedADData;
        this.adAdapter = adAdapter;
        this.serverExtra = serverExtra;
        this.isDrawAd = isDrawAd;
    }

    /**
     * Starts from fixed defaults (cover image, progress bar and detail page on, user control off),
     * then applies serverExtra overrides. autoPlayPolicy accepts WIFI, ALWAYS or NEVER, and
     * autoPlayMuted and detailPageMuted accept "1" or "0". Any other value, or an empty or missing
     * one, leaves the builder's default. For example, autoPlayPolicy "ALWAYS" with autoPlayMuted
     * "0" builds an always-autoplay, unmuted option.
     */
    private VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder()
                .setNeedCoverImage(true)//控制是否需要自带的封面图，
                .setNeedProgressBar(true)//控制是否需要自带的进度条，
                .setEnableDetailPage(true)//控制是否需要点击进入详情页，
                .setEnableUserControl(false);//启用后，用户点击视频区域可以触发暂停和播放的状态切换;
        if (serverExtra != null) {
            Object vAutoplay = serverExtra.get("autoPlayPolicy");
            Object videoMute = serverExtra.get("autoPlayMuted");
            Object detailPageMuted = serverExtra.get("detailPageMuted");
            // Option values must be CharSequence; the cast throws for any other type.
            if (!TextUtils.isEmpty((CharSequence) vAutoplay)) {
                if (vAutoplay.equals("WIFI")) {
                    builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
                } else if (vAutoplay.equals("ALWAYS")) {
                    builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
                } else if (vAutoplay.equals("NEVER")) {
                    builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
                }
            }
            if (!TextUtils.isEmpty((CharSequence) videoMute)) {
                if (videoMute.equals("1")) {
                    builder.setAutoPlayMuted(true);
                } else if (videoMute.equals("0")) {
                    builder.setAutoPlayMuted(false);
                }
            }
            if (!TextUtils.isEmpty((CharSequence) detailPageMuted)) {
                if (detailPageMuted.equals("1")) {
                    builder.setDetailPageMuted(true);
                } else if (detailPageMuted.equals("0")) {
                    builder.setDetailPageMuted(false);
                }
            }
        }
        return builder.build();
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageList, int defaultImageRes) {
        // An empty image list is skipped; imageList itself must not be null.
        if (nativeUnifiedADData != null && !imageList.isEmpty()) {
            nativeUnifiedADData.bindImageViews(imageList, defaultImageRes);
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {
        if (nativeUnifiedADData != null) {
            MediaView gdtMediaView = null;
            // With a null host view no MediaView is created, and null is passed on to the SDK.
            if (mediaView != null){
                gdtMediaView = new MediaView(context);
                gdtMediaView.setBackgroundColor(Color.BLACK);
                // A newly created view has no layout params yet, so draw ads fill the host and
                // other ads fill its width and wrap their height.
                ViewGroup.LayoutParams layoutParams = gdtMediaView.getLayoutParams();
                if (layoutParams == null) {
                    if (isDrawAd) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
                // Clearing the host first keeps repeated binds from stacking MediaViews.
                mediaView.removeAllViews();
                mediaView.addView(gdtMediaView, layoutParams);
            }
            VideoOption videoOption = getVideoOption();
            // Only load, start, pause, resume, completion and error are forwarded to the media
            // listener; the other SDK video callbacks are ignored.
            nativeUnifiedADData.bindMediaView(gdtMediaView, videoOption, new com.qq.e.ads.nativ.NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoLoaded: ");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoStart");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPause() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPause: ");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoResume: ");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoCompleted() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoCompleted: ");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoError: ");
                    if (nativeADMediaListener != null) {
                        TBVivaError e = TBVivaError.ERROR_AD_PLAY;
                        e.setMessage(adError.toString());
                        nativeADMediaListener.onVideoError(e);
                    }
                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View clickView, List<View> clickViewList, List<View> creativeViewList, View privacyInfo) {
        // Without the container from connectAdToView, nothing is bound and no events are hooked,
        // though the privacy click below is still set.
        if (nativeUnifiedADData != null && nativeAdContainer != null) {
            //draw广告
            FrameLayout.LayoutParams layoutParam = null;
            // Only draw ads pass layout params, a 46x14 dp box in the bottom-right corner with 10
            // dp margins; other ads pass null to bindAdToView.
            if (isDrawAd) {
                layoutParam = new FrameLayout.LayoutParams(dpToPx(context, 46), dpToPx(context, 14));
                layoutParam.gravity = Gravity.END | Gravity.BOTTOM;
                //右下角 AppLogo、AppName 及下载按钮的边距
                layoutParam.rightMargin = dpToPx(context, 10);
                layoutParam.bottomMargin = dpToPx(context, 10);
            }
            nativeUnifiedADData.bindAdToView(context, nativeAdContainer, layoutParam, clickViewList, creativeViewList);
            nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onADExposed: ");
                    // The interaction listener gets the adapter's ad info, and the adapter is
                    // notified separately, so both fire when both are present.
                    if (adInteractionListener != null && adAdapter != null) {
                        adInteractionListener.onADExposed(adAdapter.getAdInFo());
                    }
                    if (adAdapter != null) {
                        // adData is used because inside this anonymous listener, this would refer
                        // to the listener rather than to the ad data.
                        adAdapter.callNativeAdShow(adData);
                    }
                }

                @Override
                public void onADClicked() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onADClicked: ");
                    if (adInteractionListener != null && adAdapter != null) {
                        adInteractionListener.onADClicked(adAdapter.getAdInFo());
                    }
                    if (adAdapter != null) {
                        adAdapter.callNativeAdClick(adData);
                    }
                }

                @Override
                public void onADError(AdError adError) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onADError: ");
                    if (adInteractionListener != null && adAdapter != null) {
                        TBVivaError e = TBVivaError.ERROR_AD_PLAY;
                        e.setMessage(adError.toString());
                        adInteractionListener.onADError(adAdapter.getAdInFo(), e);
                    }
                    if (adAdapter != null) {
                        // The adapter gets the raw SDK error code and message as a show error.
                        adAdapter.callNativeAdShowError(new TBVivaAdapterError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }

                @Override
                public void onADStatusChanged() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onADStatusChanged: ");
                    // Maps the SDK app status to download callbacks using the codes in the case
                    // comments; installing (2) and unlisted codes send nothing. The active, failed
                    // and paused callbacks always receive the constants 1000 and 500 and empty
                    // strings.
                    if (nativeUnifiedADData != null && downloadListener != null) {
                        switch (nativeUnifiedADData.getAppStatus()) {
                            case 0://应用未安装
                                downloadListener.onIdle();
                                break;
                            case 1://应用可打开
                                downloadListener.onInstalled("", "");
                                break;
                            case 2://应用安装中
                                break;
                            case 4://应用下载中
                                downloadListener.onDownloadActive(1000, 500, "", "");
                                break;
                            case 8://下载完成
                                downloadListener.onDownloadFinished(1000, "", "");
                                break;
                            case 16://下载失败
                                downloadListener.onDownloadFailed(1000, 500, "", "");
                                break;
                            case 32://应用暂停下载
                                downloadListener.onDownloadPaused(1000, 500, "", "");
                                break;
                        }
                    }
                }
            });
        }

        // Clicking the privacy view reports a dislike selection with the fixed arguments 0,
        // "vivagd" and true; this listener is set even when the SDK binding above was skipped.
        if (privacyInfo != null){
            privacyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeInteractionCallback != null){
                        dislikeInteractionCallback.onSelected(0, "vivagd", true);
                    }
                }
            });
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer adContainer, TBVivaNativeRender nativeRender) {
        // Kept so that resume only acts for this same activity.
        activityWeakReference = new WeakReference<>(activity);
        // Each call creates a fresh container, which replaces whatever the host held before.
        nativeAdContainer = new NativeAdContainer(activity);
        if (adContainer != null){
            adContainer.removeAllViews();
            adContainer.addView(nativeAdContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (nativeRender != null){
            //模板自渲染
            int adPatternType = getAdPatternType();
            View adView = nativeRender.createView(activity, adPatternType);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Rendering runs only after the created view is attached to the container.
            nativeRender.renderAdView(adView, this);
        }
    }

    @Override
    public void destroy() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.destroy();
        }
    }

    /**
     * For example, 10 dp on a screen with density 2.0 gives 20 px; the cast drops any fraction.
     */
    public int dpToPx(Context ctx, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ctx.getApplicationContext().getResources().getDisplayMetrics());
    }

    @Override
    public View getAdChoice() {
        //不提供此View,sdk包含信息
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * 将广点通的素材类型映射为本SDK的样式类型
     */
    @Override
    public int getAdPatternType() {
        // SDK pattern 1 or 4 maps to 2, 3 to 3 and 2 to 4; any other value, or no ad data, gives
        // 0.
        if (nativeUnifiedADData != null) {
            int adPatternType = nativeUnifiedADData.getAdPatternType();
            if (adPatternType == 4 || adPatternType == 1){
                return 2;
            }else if (adPatternType == 3){
                return 3;
            }else if (adPatternType == 2){
                return 4;
            }
        }
        return 0;
    }

    @Override
    public String getCTAText() {
        if (nativeUnifiedADData != null) {
            // The label is chosen in order: canvas ads first, then non-app ads, then the app
            // status. For example, an app ad with status 8 shows the install label, while status 2
            // falls through to the default.
            if (nativeUnifiedADData.isWeChatCanvasAd()) {
                return "去微信看看"; //跳转到微信
            } else if (!nativeUnifiedADData.isAppAd()) {
                return "浏览"; //跳转到外部浏览器打开
            } else {
                switch (nativeUnifiedADData.getAppStatus()) {
                    case 0: //应用未安装
                        return "下载";
                    case 1: //应用可打开
                        return "启动";
                    case 4: //应用下载中
                        return "下载中...";
                    case 8: //下载完成
                        return "安装";
                    case 16: //下载失败
                        return "下载失败,重新下载";
                    case 32: //应用暂停下载
                        return "下载";
                    default:
                        return "查看详情";
                }
            }
        }
        return "查看详情";
    }

    @Override
    public String getDesc() {
        if (nativeUnifiedADData != null){
            return nativeUnifiedADData.getDesc();
        }
        return "";
    }

    /**
     * Returns null, consistent with isExpressAd always returning false.
     */
    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        if (nativeUnifiedADData != null){
            return nativeUnifiedADData.getIconUrl();
        }
        return "";
    }

    @Override
    public int getInteractionType() {
        if (nativeUnifiedADData != null){
            // 1 for app ads, 2 for all other ads, 0 when no ad data is held.
            if (nativeUnifiedADData.isAppAd()){
                return 1;
            }
            return 2;
        }
        return 0;
    }

    public NativeUnifiedADData getNativeUnifiedADData() {
        return nativeUnifiedADData;
    }

    @Override
    public int getNetworkId() {
        return 16;
    }


    @Override
    public String getTitle() {
        if (nativeUnifiedADData != null){
            return nativeUnifiedADData.getTitle();
        }
        return "";
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public boolean isNativeDrawAd() {
        return isDrawAd;
    }

    @Override
    public void pauseVideo() {
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.pauseVideo();
        }
    }

    /**
     * Empty; this data does its view work in connectAdToView and the bind methods.
     */
    @Override
    public void render() {

    }

    public void resume(Activity activity){
        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------resume----------");
        // Resumes the SDK data only for the activity passed to connectAdToView; before that call,
        // or after that activity is collected, it does nothing. activity must not be null.
        if (activityWeakReference != null && activity.equals(activityWeakReference.get())){
            if (nativeUnifiedADData != null){
                nativeUnifiedADData.resume();
            }
        }
    }

    @Override
    public void resumeVideo() {
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.resumeVideo();
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeInteractionCallback) {
        // A null callback is ignored, so any earlier callback stays in place.
        if (dislikeInteractionCallback != null){
            this.dislikeInteractionCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (downloadListener != null){
            this.downloadListener = downloadListener;
        }
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener nativeAdInteractionListener) {
        if (nativeAdInteractionListener != null){
            this.adInteractionListener = nativeAdInteractionListener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener mediaListener) {
        if (mediaListener != null){
            this.nativeADMediaListener = mediaListener;
        }
    }

    @Override
    public void startVideo() {
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.startVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.stopVideo();
        }
    }
}
