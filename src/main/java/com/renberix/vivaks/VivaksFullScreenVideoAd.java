/*
 * Wraps a full-screen video ad from the KsAdSDK behind the VivaksInterstitialAd contract. loadAd
 * builds a KsScene from the numeric placement id and, for server-side bidding, attaches the bid
 * response. The SDK callbacks store the first returned ad in ksFullScreenVideoAd and forward load,
 * preload and eCPM events to the AdListener. showAd(Activity, ...) attaches an interaction
 * listener that maps playback events to listener calls, then delegates to
 * showAd(KsFullScreenVideoAd, ...), which builds the play config from serverInfo. showAd needs a
 * completed load, and isReady asks the stored ad whether it is still enabled.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivaksFullScreenVideoAd extends VivaksInterstitialAd {
    private TBVivaCustomInterstitialAdapter adapter;
    /**
     * Set by either load callback and read by isReady, notifyBiddingResult and showAd; destroy is
     * the only place that clears it.
     */
    private KsFullScreenVideoAd ksFullScreenVideoAd;
    /**
     * May be null; every callback checks it before forwarding, so with no listener, events are
     * only logged.
     */
    private AdListener mInterstitialAdListener;
    private String TAG = getClass().getSimpleName();

    public VivaksFullScreenVideoAd(TBVivaCustomInterstitialAdapter adapter, AdListener mInterstitialAdListener) {
        this.adapter = adapter;
        this.mInterstitialAdListener = mInterstitialAdListener;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped and no SDK method is called, so afterwards isReady returns
        // false and showAd reports not ready.
        if (ksFullScreenVideoAd != null) {
            ksFullScreenVideoAd = null;
        }
    }

    @Override
    public boolean isReady() {
        try {
            // isAdEnable is asked on every call rather than cached; any throwable from it counts
            // as not ready.
            return ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable();
        } catch (Throwable e) {
            SGVivaLog.e("ks isReady fail:", e);
        }
        return false;
    }

    @Override
    public void loadAd(String placementId, final Map<String, Object> localParams, Map<String, Object> serverInfo) {
        try {
            // Long.parseLong throws for a null or non-numeric id such as "abc", and the outer
            // catch reports that as an ERROR_AD_ADAPTER_LOAD failure.
            KsScene.Builder builder = new KsScene.Builder(Long.parseLong(placementId));
            // bidding type 0: server-side bidding, pass the bid response through
            if (adapter.getBiddingType() == 0) {
                builder.setBidResponseV2(adapter.getHbResponseStr());
            }
            // Both result callbacks overwrite ksFullScreenVideoAd with the first element of their
            // list, so whichever runs last decides which ad is shown.
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(builder.build(), new KsLoadManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    SGVivaLog.i(TAG + " onError:" + code + ":" + msg);
                    if (mInterstitialAdListener != null) {
                        TBVivaAdapterError error = new TBVivaAdapterError(code, msg);
                        mInterstitialAdListener.onInterstitialAdFailToLoad(error);
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                    SGVivaLog.i(TAG + " onFullScreenVideoAdLoad");
                    // Only the first ad is kept even when several arrive; a null or empty list
                    // becomes a load failure with the adapter load error code.
                    if (adList != null && adList.size() > 0) {
                        ksFullScreenVideoAd = adList.get(0);
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdLoadSuccess();
                        }
                    } else if (mInterstitialAdListener != null) {//当返回值为空，回传一个错误
                        TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adList is null");
                        mInterstitialAdListener.onInterstitialAdFailToLoad(error);
                    }
                }

                @Override
                public void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList) {
                    SGVivaLog.i(TAG + " onFullScreenVideoResult()");
                    // Preload success is forwarded unconditionally, even when adList is null or
                    // empty.
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess();
                    }
                    if (adList != null && adList.size() > 0) {
                        ksFullScreenVideoAd = adList.get(0);
                    }
                    // bidding type 1: client-side bidding, report the eCPM
                    if (ksFullScreenVideoAd != null && adapter.getBiddingType() == 1) {
                        int eCPM = ksFullScreenVideoAd.getECPM();
                        if (mInterstitialAdListener != null) {
                            // The price goes out as a decimal string, e.g. eCPM 350 becomes "350".
                            mInterstitialAdListener.adapterDidLoadBiddingPriceSuccess(String.valueOf(eCPM));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            SGVivaLog.e("ks loadAd fail:", e);
            if (mInterstitialAdListener != null) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
                mInterstitialAdListener.onInterstitialAdFailToLoad(error);
            }
        }
    }

    @Override
    public void notifyBiddingResult(boolean biddingResult, String biddingPrice) {
        // A won bid or a missing ad does nothing.
        if (ksFullScreenVideoAd != null) {
            if (!biddingResult) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                try {
                    // A price that is not an integer, such as "" or "1.5", leaves the win eCPM
                    // unset, but the exposure failure is still reported.
                    adExposureFailedReason.setWinEcpm(Integer.parseInt(biddingPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ksFullScreenVideoAd.reportAdExposureFailed(2, adExposureFailedReason);
            }
        }
    }

    @Override
    public void showAd(Activity activity, final HashMap<String, String> configInfo, final Map<String, Object> serverInfo) {
        try {
            // Repeats the isReady test so that a stale or disabled ad fails with the not-ready
            // message instead of reaching the SDK.
            if (ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable()) {
                ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onVideoPlayStart() {
                        SGVivaLog.i(TAG + " onVideoPlayStart");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdStartPlaying();
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        SGVivaLog.i(TAG + " onVideoPlayEnd");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdPlayEnd();
                        }
                    }

                    @Override
                    public void onVideoPlayError(int what, int extra) {
                        SGVivaLog.i(TAG + " onVideoPlayError:" + what + ":" + extra);
                        if (mInterstitialAdListener != null) {
                            // what becomes the error code and extra the message text, e.g. (-1, 3)
                            // gives code -1 with message "3".
                            TBVivaAdapterError error = new TBVivaAdapterError(what, String.valueOf(extra));
                            mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping is only logged; the listener learns of the close through
                        // onPageDismiss.
                        SGVivaLog.i(TAG + " onSkippedVideo");
                    }

                    @Override
                    public void onAdClicked() {
                        SGVivaLog.i(TAG + " onAdClicked");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdClick();
                        }
                    }

                    @Override
                    public void onPageDismiss() {
                        SGVivaLog.i(TAG + " onPageDismiss");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdClose();
                        }
                    }
                });
                // Failures while displaying are reported by that method's own catch, not by the
                // one below.
                showAd(ksFullScreenVideoAd, activity, serverInfo);
            } else {
                if (mInterstitialAdListener != null) {
                    TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), TBVivaError.ERROR_AD_NOT_READY.getMessage());
                    mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
                }
            }
        } catch (Throwable e) {
            if (mInterstitialAdListener != null) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage());
                mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
            }
        }
    }

    /**
     * serverInfo must be non-null; a null map throws on get and is reported as a play failure.
     */
    public void showAd(KsFullScreenVideoAd ad, Activity activity, Map<String, Object> serverInfo) {
        try {
            Object playDirection = serverInfo.get("playDirection");
            Object autoPlayMuted = serverInfo.get("autoPlayMuted");
            KsVideoPlayConfig.Builder builder = new KsVideoPlayConfig.Builder();
            // equals compares the Object with strings, so only null, "" or "0" keeps portrait;
            // "1", "2" or a non-string value such as Integer 0 selects landscape.
            if (playDirection == null || playDirection.equals("") || playDirection.equals("0")) {
                builder.showLandscape(false);
            } else {
                builder.showLandscape(true);
            }
            // The cast requires a CharSequence, and any other type throws ClassCastException into
            // the catch below; "1" mutes, "0" enables sound, and other values keep the builder
            // default.
            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                if (autoPlayMuted.equals("1")) {
                    builder.videoSoundEnable(false);
                } else if (autoPlayMuted.equals("0")) {
                    builder.videoSoundEnable(true);
                }
            }

            // bidding type -1: no bidding
            if (adapter.getBiddingType() != -1) {
                // The value must be a String holding an integer, e.g. "120"; "1.2" or an Integer
                // object throws, and the ad is then not shown.
                Object ecpm = serverInfo.get("eCpm");
                if (ecpm != null) {
                    ad.setBidEcpm(Integer.parseInt((String) ecpm));
                }
            }

            //show ad
            ad.showFullScreenVideoAd(activity, builder.build());
        } catch (Throwable e) {
            SGVivaLog.e("ks showAd fail:", e);
            if (mInterstitialAdListener != null) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage());
                mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
            }
        }
    }
}
