/*
 * Adapts one template-rendered draw-feed ad from the ad SDK to the TBVivaNativeData contract. The
 * constructor wires the SDK video and interaction callbacks once. Each callback forwards to
 * whichever media or interaction listener the setters have stored by the time the event fires, and
 * click, show and render-failure events also go to the custom adapter. The SDK renders the
 * creative itself, so the image, text, binding and video-control methods do nothing or return
 * empty values. The host calls render and shows the view from getExpressAdView.
 */
package com.renberix.vivatt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VivattExpressDrawAdData implements TBVivaNativeData {
    /**
     * Wrapped SDK ad, which may be null; then the constructor installs no callbacks and each
     * method that delegates to it becomes a no-op or returns its default.
     */
    private TTNativeExpressAd mNativeExpressAd;

    /**
     * Set only through setInteractionListener and read when an SDK callback fires, so a listener
     * set after construction still receives later events.
     */
    private NativeAdInteractionListener mAdInteractionListener;
    private TBVivaNativeData.NativeADMediaListener nativeADMediaListener;
    private TBVivaCustomNativeAdapter adAdapter;

    /**
     * Holds the latest download listener registered for each ad, so a wrapper from an earlier
     * setDownloadListener call can tell it was replaced; weak keys let an entry go once the ad is
     * no longer referenced.
     */
    private Map<TTNativeExpressAd, TTAppDownloadListener> mTTAppDownloadListenerMap = new WeakHashMap<>();


    /**
     * Captures this instance for use inside the anonymous listeners, where a bare this would refer
     * to the listener object.
     */
    private TBVivaNativeData nativeAdData = this;
    public VivattExpressDrawAdData(TTNativeExpressAd ad, TBVivaCustomNativeAdapter adAdapter) {
        this.mNativeExpressAd = ad;
        this.adAdapter = adAdapter;

        // With no ad there is nothing to attach callbacks to; the adapter field is still set, so
        // getNetworkId keeps working.
        if (mNativeExpressAd == null) return;

        mNativeExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoLoad()");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoLoad();
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoError:"+errorCode + ":" + extraCode);

                if (nativeADMediaListener != null) {
                    // Takes the ERROR_AD_PLAY constant and sets its message from both SDK codes:
                    // errorCode 3 and extraCode 7 give the message 3-7.
                    TBVivaError error = TBVivaError.ERROR_AD_PLAY;
                    error.setMessage(errorCode + "-" + extraCode);
                    nativeADMediaListener.onVideoError(error);
                }
            }

            @Override
            public void onVideoAdStartPlay() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoAdStartPlay()");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoStart();
                }
            }

            @Override
            public void onVideoAdPaused() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoAdPaused()");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoPause();
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoAdContinuePlay()");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoResume();
                }
            }

            // Progress ticks are not forwarded to the media listener.
            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoAdComplete() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onVideoAdComplete()");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoCompleted();
                }
            }

            @Override
            public void onClickRetry() {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onClickRetry()");
            }
        });
        mNativeExpressAd.setCanInterruptVideoPlay(true);
        mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "----------onAdClicked-----------:"+ type);

                // The listener is told only when an adapter exists, because the ad info it
                // receives comes from the adapter; the adapter is notified separately, even when
                // no listener is set.
                if ( mAdInteractionListener!= null &&adAdapter!= null) {
                    mAdInteractionListener.onADClicked(adAdapter.getAdInFo());
                }
                if (adAdapter != null) {
                    adAdapter.callNativeAdClick(nativeAdData);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onAdShow-----------:"+ type);
                if ( mAdInteractionListener!= null &&adAdapter!= null) {
                    mAdInteractionListener.onADExposed(adAdapter.getAdInFo());
                }

                if (adAdapter != null) {
                    adAdapter.callNativeAdShow(nativeAdData);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-------------onRenderFail-----------:"+msg+":"+ code);

                if ( mAdInteractionListener!= null &&adAdapter!= null) {
                    // The message joins both SDK values: code 40 with msg timeout gives "code : 40
                    // msg : timeout".
                    TBVivaError  tbVivaError = TBVivaError.ERROR_AD_ADAPTER_PLAY;
                    tbVivaError.setMessage("code : " + code + " msg : " + msg);
                    mAdInteractionListener.onADError(adAdapter.getAdInFo(), tbVivaError);
                }
                if (adAdapter!= null) {
                    // The adapter error carries the SDK code, a reason that
                    // VivattAdapterProxy.getReason returns for the message, and the message
                    // prefixed with tt onRenderFail:.
                    adAdapter.callNativeAdShowError(new TBVivaAdapterError(code, VivattAdapterProxy.getReason(msg), "tt onRenderFail:" + msg));
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-------------onRenderSuccess-----------:"+width+":"+height);
                // Render success goes to the interaction listener only, with the rendered view and
                // its size; the adapter gets no call here.
                if ( mAdInteractionListener!= null &&adAdapter!= null) {
                    mAdInteractionListener.onADRenderSuccess(adAdapter.getAdInFo(), view, width,height);
                }
            }
        });
    }


    @Override
    public int getAdPatternType() {
        // Maps the SDK image mode: 2 gives 1, 3 or 16 give 2, 4 gives 3, 5 or 15 give 4, and any
        // other mode or a null ad leaves 0. For example, mode 16 fails the first test and matches
        // the second, so the result is 2.
        int adPatternType = 0;
        if (mNativeExpressAd != null) {
            //模板渲染
            if (mNativeExpressAd.getImageMode() == 2) {
                adPatternType = 1;
            } else if (mNativeExpressAd.getImageMode() == 3||mNativeExpressAd.getImageMode() == 16) {
                adPatternType = 2;
            } else if (mNativeExpressAd.getImageMode() == 4) {
                adPatternType = 3;
            } else if (mNativeExpressAd.getImageMode() == 5) {
                adPatternType = 4;
            } else if (mNativeExpressAd.getImageMode() == 15) {
                adPatternType = 4;
            }
        }

        return adPatternType;
    }

    @Override
    public int getInteractionType() {
        // Maps the SDK interaction type: 4 gives 1; 2, 3 and 5 give 2; any other value or a null
        // ad gives 0.
        int interactionType = 0;

        if (mNativeExpressAd != null) {
            switch (mNativeExpressAd.getInteractionType()) {
                case 4:
                    interactionType = 1;
                    break;
                case 2:
                case 3:
                case 5:
                    interactionType = 2;
                    break;
            }
        }
        return interactionType;
    }

    @Override
    public void setDislikeInteractionCallback(final Activity activity,
                                              final DislikeInteractionCallback dislikeInteractionCallback) {
        // With no ad nothing is registered. Otherwise each SDK dislike event is logged and then
        // passed on with the same arguments when a callback was given; a null callback still
        // registers a wrapper that only logs.
        if (mNativeExpressAd != null) {
            mNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onSelected-----------:"+ position+":" + value + ":"+ enforce);

                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onSelected( position,  value,  enforce);
                    }
                }

                @Override
                public void onCancel() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onCancel-----------");
                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onCancel();
                    }
                }

                @Override
                public void onShow() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onShow-----------");
                    if (dislikeInteractionCallback != null) {
                        dislikeInteractionCallback.onShow();
                    }
                }
            });
        }
    }

    @Override
    public void  setDownloadListener(final AppDownloadListener appDownloadListener) {
        if (mNativeExpressAd != null) {
            // Only SDK interaction type 4, which getInteractionType reports as 1, gets a download
            // listener; for other ads the method returns without registering anything, so the host
            // listener hears no download events.
            if (mNativeExpressAd.getInteractionType() != 4) {
                return;
            }
            TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
                // A wrapper counts as current only while the map still holds it for this ad. Once
                // a later setDownloadListener call replaces the entry, every callback of the older
                // wrapper returns early, so only the most recent host listener receives events.
                private boolean isValid() {
                    // 是否是最新的监听者
                    return mTTAppDownloadListenerMap.get(mNativeExpressAd) == this;
                }

                @Override
                public void onIdle() {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onIdle-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadActive-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadPaused-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadFailed-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onDownloadFinished-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished(totalBytes, fileName, appName);
                    }
                }


                @Override
                public void onInstalled(String fileName, String appName) {
                    if (!isValid()) {
                        return;
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "---------------onInstalled-----------");
                    if (appDownloadListener != null) {
                        appDownloadListener.onInstalled(fileName, appName);
                    }
                }
            };
            // The SDK registration and the map entry go together: the map entry is what lets this
            // wrapper pass isValid.
            mNativeExpressAd.setDownloadListener(ttAppDownloadListener);
            mTTAppDownloadListenerMap.put(mNativeExpressAd, ttAppDownloadListener);
        }
    }

    /**
     * These video controls have empty bodies; playback events still arrive through the video
     * listener installed in the constructor.
     */
    @Override
    public void startVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void destroy() {
        if (mNativeExpressAd != null) {
            // Hands release to the SDK ad; the fields and listeners stored here are left as they
            // are.
            mNativeExpressAd.destroy();
        }
    }

    @Override
    public void render() {
        if (mNativeExpressAd != null) {
            // The result is reported through onRenderSuccess or onRenderFail in the interaction
            // listener set in the constructor.
            mNativeExpressAd.render();
        }
    }

    /**
     * Binding, media and image methods have empty bodies; the ad's content is shown only through
     * the view from getExpressAdView.
     */
    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickViews,
                                       List<View> creativeViews, View extraView) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup nativeMediaView) {

    }

    /**
     * Both flags are true for every instance, whatever ad it wraps.
     */
    @Override
    public boolean isNativeDrawAd() {
        return true;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener interactionListener) {
        // A null argument is ignored, so any earlier listener stays in place and cannot be cleared
        // through this method.
        if (interactionListener != null) {
            mAdInteractionListener = interactionListener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {
        // Same rule as above: null leaves the current media listener unchanged.
        if (listener != null) {
            nativeADMediaListener = listener;
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer templateContainer, TBVivaNativeRender tbVivaNativeRender) {

    }

    @Override
    public int getNetworkId() {
        // Reports the adapter's channel id, or 0 when no adapter was supplied.
        if (adAdapter != null) {
            return adAdapter.getChannelId();
        }
        return 0;
    }

    /**
     * The text, logo and icon getters return fixed empty strings or null whatever ad is wrapped.
     */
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
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public View getExpressAdView() {
        // Returns the view rendered by the SDK, or null when no ad was wrapped.
        if (mNativeExpressAd != null) {
            return mNativeExpressAd.getExpressAdView();
        }
        return null;
    }

    /**
     * Exposes the raw SDK ad, which may be null.
     */
    public TTNativeExpressAd getNativeExpressAd() {
        return mNativeExpressAd;
    }
}
