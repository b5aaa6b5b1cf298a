/*
 * Wraps one ks SDK KsNativeAd as framework native ad data, translating its fields, views and
 * callbacks. The constructor keeps the ad, adapter and server extras and starts an asynchronous
 * logo bitmap load. connectAdToView remembers the activity weakly and has the render build a view
 * and fill it from this object. The bind methods load images, attach the SDK video view, and
 * register click views so that SDK click, show, video and download events reach the adapter and
 * the listeners set through the setters. Callbacks read the listener fields when they fire, so
 * listeners should be set beforehand. destroy drops the ad, and the getters then return defaults.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.egrows.sdk.sdk.common.utils.ImageManager;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VivaksNativeAdData implements TBVivaNativeData {
    private KsNativeAd ksNativeAd;
    private TBVivaCustomNativeAdapter adAdapter;
    /**
     * Filled asynchronously by the logo load. It stays null until that finishes, or for good if
     * the load fails.
     */
    private Bitmap adLogo;
    /**
     * Refers to this same object, for use inside anonymous listeners where this means the
     * listener.
     */
    private TBVivaNativeData adData = this;
    private NativeADMediaListener nativeADMediaListener;
    private Map<String, Object> serverExtra;
    private NativeAdInteractionListener nativeAdListener;
    /**
     * Held weakly so this data does not keep the activity alive. connectAdToView sets it, and
     * bindViewForInteraction prefers it over its context argument.
     */
    private WeakReference<Activity> activityWeakReference;
    private DislikeInteractionCallback dislikeInteractionCallback;
    /**
     * Maps the ad to its most recent download listener so that older listeners can tell they were
     * replaced. Its keys are held weakly.
     */
    private Map<KsNativeAd, KsAppDownloadListener> ksAppDownloadListeners = new WeakHashMap<>();
    public VivaksNativeAdData(Context context, KsNativeAd ksNativeAd, TBVivaCustomNativeAdapter adAdapter, Map<String, Object> serverExtra) {
        this.ksNativeAd = ksNativeAd;
        this.adAdapter = adAdapter;
        this.serverExtra = serverExtra;
        if(context != null && ksNativeAd != null) {
            // Uses the source logo URL at index 0. getAdLogo returns null if called before this
            // callback stores the bitmap, and a failed load is ignored.
            ImageManager.with(context).getBitmap(ksNativeAd.getAdSourceLogoUrl(0), new ImageManager.BitmapLoadedListener() {
                @Override
                public void onBitmapLoadFailed() {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    adLogo = bitmap;
                }
            });
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> list, int defaultImage) {
        // A missing ad or an empty view list binds nothing.
        if (ksNativeAd == null || list.isEmpty()) {
            return;
        }
        // Material type 2 loads only the first image into the first view. Type 3 pairs images with
        // views up to the shorter list: for example, 3 images and 2 views load 2. Other material
        // types bind no images.
        if (ksNativeAd.getMaterialType() == 2) {
            if(ksNativeAd.getImageList() != null) {
                KsImage image = ksNativeAd.getImageList().get(0);
                if(image != null && image.isValid()) {
                    // defaultImage serves both while the image loads and when it fails.
                    ImageManager.with(context).load(image.getImageUrl())
                            .placeholder(defaultImage).error(defaultImage).into(list.get(0));
                }
            }
        }
        else if (ksNativeAd.getMaterialType() == 3) {
            if(ksNativeAd.getImageList() != null) {
                int length = Math.min(list.size(), ksNativeAd.getImageList().size());
                for (int i = 0; i < length; i++) {
                    KsImage image = ksNativeAd.getImageList().get(i);
                    if(image != null && image.isValid()) {
                        ImageManager.with(context).load(image.getImageUrl())
                                .placeholder(defaultImage).error(defaultImage).into(list.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {
        if(this.ksNativeAd != null) {
            // Each SDK video event is logged and then forwarded to the media listener, if one is
            // set when the event arrives.
            KsNativeAd.VideoPlayListener videoPlayListener = new KsNativeAd.VideoPlayListener() {

                @Override
                public void onVideoPlayStart() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayStart");
                    if(nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPlayPause() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayPause");
                    if(nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoPlayComplete() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayComplete");
                    if(nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayError:" + what + ":" + extra);
                    if(nativeADMediaListener != null) {
                        TBVivaError error = TBVivaError.ERROR_AD_PLAY;
                        error.setMessage(what + "-" + extra);
                        nativeADMediaListener.onVideoError(error);
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayResume");
                    if(nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoPlayReady() {
                    //视频缓冲事件
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoPlayReady");
                    if(nativeADMediaListener != null) {
                        // The SDK's ready event is reported to the framework as onVideoLoad.
                        nativeADMediaListener.onVideoLoad();
                    }
                }
            };

            // 视频回调
            ksNativeAd.setVideoPlayListener(videoPlayListener);

            // Sound stays off unless autoPlayMuted equals the String "0". An Integer 0 does not
            // equal "0", so it leaves the video muted.
            boolean videoSoundEnable = false;
            try {
                if(serverExtra != null) {
                    Object autoPlayMuted = serverExtra.get("autoPlayMuted");
                    if(autoPlayMuted != null && autoPlayMuted.equals("0")) {
                        videoSoundEnable = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no media view, the play listener is still registered but no video view is
            // attached.
            if (mediaView != null) {
                KsAdVideoPlayConfig mKsVideoPlayConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(videoSoundEnable)//是否有声音
                        .dataFlowAutoStart(true)
                        .build();

                View videoView = ksNativeAd.getVideoView(context, mKsVideoPlayConfig);
                if (videoView == null) {
                    return;
                }
                // The video view is added only if it has no parent, because Android rejects adding
                // a view that already has one. A view attached elsewhere leaves the media view
                // unchanged.
                if (videoView.getParent() == null) {
                    mediaView.removeAllViews();
                    mediaView.addView(videoView);
                }
            }
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View containerView, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        if(ksNativeAd != null) {
            // Map values give the SDK each view's role: 2 for click views and 1 for creative
            // views. Creative views are inserted second, so a view in both lists ends up as 1.
            Map<View, Integer> clickViewMap = new HashMap<>();
            if (clickViews != null && clickViews.size() > 0) {
                for (int i = 0; i < clickViews.size(); i++) {
                    clickViewMap.put(clickViews.get(i), 2);
                }
            }
            if (creativeViews != null && creativeViews.size() > 0) {
                for (int i = 0; i < creativeViews.size(); i++) {
                    clickViewMap.put(creativeViews.get(i), 1);
                }
            }
            // The activity comes first from connectAdToView's weak reference, then from the
            // context if it is an Activity; otherwise null is passed.
            Activity activity = null;
            if(activityWeakReference != null && activityWeakReference.get() != null) {
                activity = activityWeakReference.get();
            } else if(context instanceof Activity){
                activity = (Activity) context;
            }
            // containerView must be a ViewGroup, or this cast throws ClassCastException.
            ksNativeAd.registerViewForInteraction(activity, (ViewGroup) containerView, clickViewMap, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ksNativeAd) {//广告被点击了
                    if(ksNativeAd != null) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onAdClicked:"
                                + ksNativeAd.getAppName());
                    }
                    // A click goes first to the interaction listener with the adapter's ad info,
                    // then to the adapter as a native click carrying this data. The show event
                    // below follows the same order.
                    if (nativeAdListener != null && adAdapter != null) {
                        nativeAdListener.onADClicked(adAdapter.getAdInFo());
                    }
                    if(adAdapter != null) {
                        adAdapter.callNativeAdClick(adData);
                    }
                }

                @Override
                public void onAdShow(KsNativeAd ksNativeAd) {//广告进入了可视区域
                    if(ksNativeAd != null) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onAdShow:" + ksNativeAd.getAppName());
                    }
                    if (nativeAdListener != null && adAdapter != null) {
                        nativeAdListener.onADExposed(adAdapter.getAdInFo());
                    }
                    if(adAdapter != null) {
                        adAdapter.callNativeAdShow(adData);
                    }
                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                    // Every download dialog request returns false, and dialog show and dismiss
                    // events are not handled.
                    return false;
                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }
            });
            if(dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A dislike click reports index 0, the label "ks" and true to the callback
                        // set earlier. Without a callback the click does nothing.
                        if(dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onSelected(0, "ks", true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer adContainer, TBVivaNativeRender render) {
        // Stored first so that a later bindViewForInteraction can prefer this activity over its
        // context argument.
        activityWeakReference = new WeakReference<>(activity);
        if(render != null) {
            // The pattern type picks the layout. The view replaces every child of the container at
            // full width and wrapped height.
            View adView = render.createView(activity, getAdPatternType());
            render.renderAdView(adView, this);
            if(adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void destroy() {
        if(ksNativeAd != null) {
            // With the ad gone, the getters return empty strings or 0 and the bind methods do
            // nothing.
            ksNativeAd = null;
        }
        if(ksAppDownloadListeners != null) {
            // Emptying the map makes every existing download listener's check fail, so none
            // forwards further events.
            ksAppDownloadListeners.clear();
        }
    }

    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return adLogo;
    }

    @Override
    public int getAdPatternType() {
        // Material type 2 maps to 2, 3 to 3 and 1 to 4. Any other material type, or no ad, gives
        // 0.
        int type = 0;
        if(ksNativeAd != null) {
            if(ksNativeAd.getMaterialType() == 2) {
                type = 2;

            } else if(ksNativeAd.getMaterialType() == 3) {
                type = 3;
            } else if(ksNativeAd.getMaterialType() == 1) {
                type = 4;
            }
        }
        return type;
    }

    @Override
    public String getCTAText() {
        if(ksNativeAd != null) {
            String buttonText = ksNativeAd.getActionDescription();
            // The SDK's action description wins when it is not empty. Otherwise a fixed label is
            // chosen by whether the interaction type is 1.
            if(!TextUtils.isEmpty(buttonText)) {
                return buttonText;
            }
            if (ksNativeAd.getInteractionType() == 1) {
                buttonText = "立即下载";
            } else {
                buttonText= "查看详情";
            }
            return buttonText;
        }
        return "";
    }

    @Override
    public String getDesc() {
        if(ksNativeAd != null) {
            return ksNativeAd.getAdDescription();
        }
        return "";
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        if(ksNativeAd != null) {
            return ksNativeAd.getAppIconUrl();
        }
        return "";
    }

    @Override
    public int getInteractionType() {
        if(ksNativeAd != null) {
            // Interaction type 1 stays 1, and every other SDK value becomes 2. Only a missing ad
            // gives 0.
            return ksNativeAd.getInteractionType() == 1 ? 1 : 2;
        }
        return 0;
    }

    public KsNativeAd getKsNativeAd() {
        return ksNativeAd;
    }

    @Override
    public int getNetworkId() {
        if(adAdapter != null) {
            // Returns the adapter's channel id, or 0 when there is no adapter.
            return adAdapter.getChannelId();
        }
        return 0;
    }

    @Override
    public String getTitle() {
        if(ksNativeAd != null) {
            // Interaction type 1 uses the app name as the title, and other types use the product
            // name.
            return ksNativeAd.getInteractionType() == 1 ? ksNativeAd.getAppName() : ksNativeAd.getProductName();
        }
        return "";
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void render() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeInteractionCallback) {
        // A null argument is ignored, so a callback once set cannot be cleared this way. The same
        // holds for setInteractionListener and setMediaListener.
        if(dislikeInteractionCallback != null) {
            this.dislikeInteractionCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
        // A download listener is attached only when the interaction type is 1. For other ads the
        // argument is ignored.
        if(ksNativeAd != null && ksNativeAd.getInteractionType() == 1) {
            KsAppDownloadListener downloadListener = new KsAppDownloadListener() {
                @Override
                public void onIdle() {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }


                @Override
                public void onDownloadFinished() {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished(100, "", "");
                    }
                }

                @Override
                public void onInstalled() {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        appDownloadListener.onInstalled("", "");
                    }
                }

                @Override
                public void onDownloadStarted() {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        // Apart from the SDK's percent, the numeric arguments passed on are fixed
                        // constants and the string arguments are empty.
                        appDownloadListener.onDownloadActive(100, 0, "", "");
                    }
                }

                // Only the listener currently registered for this ad forwards events
                private boolean isValid() {
                    // The check compares by identity. A second setDownloadListener call replaces
                    // the map entry, so the first listener's events stop being forwarded.
                    return ksAppDownloadListeners.get(ksNativeAd) == this;
                }

                @Override
                public void onProgressUpdate(int percent) {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        appDownloadListener.onDownloadActive(100, percent, "", "");
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if(!isValid()) {
                        return;
                    }
                    if(appDownloadListener != null) {
                        appDownloadListener.onDownloadFailed(100, 50, "", "");
                    }
                }
            };
            ksNativeAd.setDownloadListener(downloadListener);
            // Recorded right after the SDK registration so this listener's check passes from then
            // on.
            ksAppDownloadListeners.put(ksNativeAd, downloadListener);
        }
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        if(listener != null) {
            this.nativeAdListener = listener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener mediaListener) {
        if(mediaListener != null) {
            this.nativeADMediaListener = mediaListener;
        }
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }
}
