/*
 * Wraps one SDK Campaign, together with the handler object that loaded it, as a TBVivaNativeData
 * for the host renderer. Text getters read the campaign and fall back to fixed values once it is
 * gone. bindMediaView builds a configured MBMediaView inside a supplied group, and
 * bindViewForInteraction registers click views on the handler. connectAdToView renders through
 * TBVivaNativeRender and keeps the Activity weakly for getAdChoice. Video clicks reach both the
 * AdListener and the interaction listener, while onADExposure and onADClicked pass the adapter's
 * ad info to the interaction listener.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.OnMBMediaViewListenerPlus;
import com.mbridge.msdk.widget.MBAdChoice;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MintegralNativeAdData implements TBVivaNativeData {

    /**
     * Alias of this, for use inside the anonymous media-view listener, where this would mean the
     * listener itself.
     */
    private TBVivaNativeData adData = this;

    /**
     * Typed as Object because it holds either an MBNativeHandler or an MBBidNativeHandler.
     * bindViewForInteraction casts it according to the adapter's bidding type, so the two must
     * match.
     */
    private Object mNativeHandle;
    private Campaign campaign;

    private MintegralNativeAd.AdListener adListener;
    private TBVivaNativeData.NativeAdInteractionListener adInteractionListener;
    private TBVivaNativeData.DislikeInteractionCallback dislikeInteractionCallback;
    private TBVivaNativeData.NativeADMediaListener nativeADMediaListener;
    private TBVivaCustomNativeAdapter adapter;

    /**
     * Held weakly so this ad object does not keep the Activity alive. It is set only by
     * connectAdToView.
     */
    private WeakReference<Activity> activityWeakReference;

    private MBMediaView mediaView;

    private Map<String, Object> serverExtra;

    public MintegralNativeAdData(Object nativeHandle, Campaign campaign, TBVivaCustomNativeAdapter adapter, Map<String, Object> serverExtra, MintegralNativeAd.AdListener adapterListener) {
        this.mNativeHandle = nativeHandle;
        this.campaign = campaign;
        this.adapter = adapter;
        this.adListener = adapterListener;
        this.serverExtra = serverExtra;
    }

    /**
     * Maps autoPlayMuted onto the view: "1" turns sound off and "0" turns it on. Null extras, an
     * empty or missing value, or any other string leave the view's default untouched. For example,
     * "0" leads to setVideoSoundOnOff(true).
     */
    private void setVideoOption(MBMediaView mediaView, Map<String, Object> extras) {
        boolean soundOn = false;
        if (extras == null) {
            return;
        }
        Object value = extras.get("autoPlayMuted");
        // The value is cast to CharSequence, so the extra is expected to be stored as a string.
        if (TextUtils.isEmpty((CharSequence) value)) {
            return;
        }
        if (value.equals("1")) {
            soundOn = false;
        } else if (value.equals("0")) {
            soundOn = true;
        } else {
            return;
        }
        mediaView.setVideoSoundOnOff(soundOn);
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViewList, int logoResId) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup) {
        // Does nothing when the campaign has been cleared by destroy or no group is given.
        // Otherwise it replaces every existing child of viewGroup with a new media view.
        if (campaign != null && viewGroup != null) {
            mediaView = new MBMediaView(context);
            // True invoke native video progress bar
            mediaView.setProgressVisibility(true);
            // True invoke sound state change button
            mediaView.setSoundIndicatorVisibility(true);
            setVideoOption(mediaView, serverExtra);
            mediaView.setFullScreenViewBackgroundColor(0xFFCD5C5C);
            mediaView.setFollowActivityOrientation(false);
            // Only the click, start and complete events are forwarded; the other callbacks only
            // log.
            mediaView.setOnMediaViewListener(new OnMBMediaViewListenerPlus() {
                @Override
                public void onEnterFullscreen() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onEnterFullscreen");
                }

                @Override
                public void onExitFullscreen() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onExitFullscreen");
                }

                @Override
                public void onFinishRedirection(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onFinishRedirection");
                }

                @Override
                public void onRedirectionFailed(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onRedirectionFailed");
                }

                @Override
                public void onStartRedirection(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onStartRedirection");
                }

                @Override
                public void onVideoAdClicked(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoAdClicked id:" + campaign.getId());
                    // A video click is reported twice, once to the AdListener given at
                    // construction and once to the interaction listener, and each path checks its
                    // own listener for null.
                    if (adListener != null) {
                        adListener.onADClicked(adData);
                    }
                    MintegralNativeAdData.this.onADClicked();
                }

                @Override
                public void onVideoComplete() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoCompleted: ");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoStart() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoStart");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }
            });
            // The campaign is attached after the sound and listener setup above, and the playback
            // flags follow it.
            mediaView.setNativeAd(campaign);
            mediaView.setIsAllowFullScreen(true);
            mediaView.setAllowVideoRefresh(true);
            mediaView.setAllowLoopPlay(true);
            mediaView.setAllowScreenChange(false);
            ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
            // Match-parent width and wrap-content height are used when the new view carries no
            // layout params of its own.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            RelativeLayout mediaParent = new RelativeLayout(context);
            mediaParent.removeAllViews();
            mediaParent.addView(mediaView, layoutParams);
            viewGroup.removeAllViews();
            viewGroup.addView(mediaParent, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View clickView, List<View> clickViewList, List<View> mCreativeViewList, View adLogoView) {
        // Views are registered only while both the campaign and the handler exist. The logo click
        // below is wired either way.
        if (campaign != null && mNativeHandle != null) {
            // -1: non-bidding handler
            if (adapter.getBiddingType() == -1) {
                ((MBNativeHandler) mNativeHandle).registerView(clickView, mCreativeViewList, campaign);
            } else {
                ((MBBidNativeHandler) mNativeHandle).registerView(clickView, mCreativeViewList, campaign);
            }
        }
        if (adLogoView != null) {
            adLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dislikeInteractionCallback != null) {
                        // A logo click is reported to the dislike callback as a selection, and
                        // only if a callback has been set.
                        dislikeInteractionCallback.onSelected(0, "mtg", true);
                    }
                }
            });
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer adContainer, TBVivaNativeRender nativeRender) {
        // Stored before rendering so that getAdChoice, which reads this reference, can work once
        // the view is built.
        activityWeakReference = new WeakReference<Activity>(activity);
        if (nativeRender != null) {
            // The view is created for the fixed pattern type returned by getAdPatternType and
            // filled from this object.
            View adView = nativeRender.createView(activity, getAdPatternType());
            nativeRender.renderAdView(adView, adData);
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void destroy() {
        // After this, the text getters return their fallbacks and bindMediaView and getAdChoice
        // produce nothing. The handler and the listeners are kept.
        if (campaign != null) {
            campaign = null;
        }
        if (mediaView != null) {
            mediaView.destory();
            mediaView = null;
        }
    }

    @Override
    public View getAdChoice() {
        if (campaign != null) {
            MBAdChoice adchoice = new MBAdChoice(activityWeakReference.get());
            ViewGroup.LayoutParams layoutParams = adchoice.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            adchoice.setLayoutParams(layoutParams);
            adchoice.setCampaign(campaign);
            return adchoice;
        }
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getAdPatternType() {
        return 4;
    }

    @Override
    public String getCTAText() {
        // With no campaign, a fixed built-in label is returned instead of the campaign's
        // call-to-action.
        if (campaign != null) {
            return campaign.getAdCall();
        } else {
            return "查看详情";
        }
    }

    public Campaign getCampaign() {
        return campaign;
    }

    @Override
    public String getDesc() {
        if (campaign != null) {
            return campaign.getAppDesc();
        }
        return "";
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        if (campaign != null) {
            return campaign.getIconUrl();
        }
        return "";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public int getNetworkId() {
        // The network id is taken from the adapter's channel id, and is 0 when no adapter was
        // supplied.
        return adapter == null ? 0 : adapter.getChannelId();
    }

    @Override
    public String getTitle() {
        if (campaign != null) {
            return campaign.getAppName();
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
    public void setDislikeInteractionCallback(Activity activity, TBVivaNativeData.DislikeInteractionCallback dislikeInteractionCallback) {
        // A null argument is ignored, so once a callback is set it cannot be cleared through this
        // setter; the same holds for the two listener setters below.
        if (dislikeInteractionCallback != null) {
            this.dislikeInteractionCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public void setDownloadListener(TBVivaNativeData.AppDownloadListener downloadListener) {

    }

    @Override
    public void setInteractionListener(TBVivaNativeData.NativeAdInteractionListener interactionListener) {
        if (interactionListener != null) {
            this.adInteractionListener = interactionListener;
        }
    }

    @Override
    public void setMediaListener(TBVivaNativeData.NativeADMediaListener mediaListener) {
        if (mediaListener != null) {
            this.nativeADMediaListener = mediaListener;
        }
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    /**
     * Needs both the listener and the adapter, and reports the adapter's ad info rather than this
     * data object.
     */
    public void onADExposure() {
        if (adInteractionListener != null && adapter != null) {
            adInteractionListener.onADExposed(adapter.getAdInFo());
        }
    }

    public void onADClicked() {
        if (adInteractionListener != null && adapter != null) {
            adInteractionListener.onADClicked(adapter.getAdInFo());
        }
    }

}
