/*
 * Wraps a KsAdSDK interstitial ad behind the VivaksInterstitialAd contract, tracking readiness
 * with its own isReady flag. loadAd clears the flag and requests an ad for the numeric placement
 * id, adding the server bid response for server-side bidding. onInterstitialAdLoad stores the
 * first ad, sets the flag, reports the eCPM for client-side bidding and then signals load success.
 * showAd(Activity, ...) requires the flag, attaches an interaction listener, and delegates to
 * showAd(KsInterstitialAd, ...), which configures playback from serverInfo and clears the flag
 * once the SDK accepts the show. A second show without a new load therefore fails as not ready.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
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

public class VivaksInteractionExpressAd extends VivaksInterstitialAd {
    private KsInterstitialAd mKsInterstitialAd;
    /**
     * True only from a non-empty onInterstitialAdLoad until the next loadAd or a show that does
     * not throw; destroy leaves it as it is.
     */
    private boolean isReady = false;
    private AdListener mInterstitialAdListener;
    private String TAG = getClass().getSimpleName();
    private TBVivaCustomInterstitialAdapter adapter;

    public VivaksInteractionExpressAd(TBVivaCustomInterstitialAdapter adapter, AdListener mInterstitialAdListener) {
        this.adapter = adapter;
        this.mInterstitialAdListener = mInterstitialAdListener;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; the flag keeps its value, but isReady also needs the
        // reference, so it returns false.
        if (mKsInterstitialAd != null) {
            mKsInterstitialAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // Both parts are needed: a show clears the flag but keeps the reference, and destroy
        // clears the reference but keeps the flag.
        return isReady && mKsInterstitialAd != null;
    }

    @Override
    public void loadAd(String placementId, final Map<String, Object> localParams, Map<String, Object> serverInfo) {
        try {
            // Cleared before the request, so a failed reload leaves the adapter not ready even
            // though mKsInterstitialAd still holds the previous ad.
            isReady = false;
            // A null or non-numeric id makes parseLong throw, which the outer catch reports as an
            // ERROR_AD_ADAPTER_LOAD failure.
            KsScene.Builder builder = new KsScene.Builder(Long.parseLong(placementId));
            // bidding type 0: server-side bidding, pass the bid response through
            if (adapter.getBiddingType() == 0) {
                builder.setBidResponseV2(adapter.getHbResponseStr());
            }
            KsAdSDK.getLoadManager().loadInterstitialAd(builder.build(), new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(int code, String msg) {
                    SGVivaLog.i(TAG + " " +
                            "onError:" + code + ":" + msg);
                    if (mInterstitialAdListener != null) {
                        TBVivaAdapterError error = new TBVivaAdapterError(code, msg);
                        mInterstitialAdListener.onInterstitialAdFailToLoad(error);
                    }
                }

                @Override
                public void onRequestResult(int adNumber) {
                    // adNumber is only logged; preload success is forwarded whatever its value,
                    // including 0.
                    SGVivaLog.i(TAG + " onRequestResult:" + adNumber);
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess();
                    }
                }

                @Override
                public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
                    SGVivaLog.i(TAG + " onInterstitialAdLoad");
                    // Only the first ad is kept; a null or empty list becomes a load failure with
                    // the adapter load error code.
                    if (adList != null && adList.size() > 0) {
                        // Set before any listener call, so a listener that calls isReady or showAd
                        // from inside onInterstitialAdLoadSuccess finds a ready ad.
                        isReady = true;
                        mKsInterstitialAd = adList.get(0);
                        // bidding type 1: client-side bidding, report the eCPM
                        if (mKsInterstitialAd != null && adapter.getBiddingType() == 1) {
                            int eCPM = mKsInterstitialAd.getECPM();
                            if (mInterstitialAdListener != null) {
                                mInterstitialAdListener.adapterDidLoadBiddingPriceSuccess(String.valueOf(eCPM));
                            }
                        }

                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdLoadSuccess();
                        }
                    } else {//当返回值为空，回传一个错误
                        if (mInterstitialAdListener != null) {
                            TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adList is null");
                            mInterstitialAdListener.onInterstitialAdFailToLoad(error);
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
        if (mKsInterstitialAd != null) {
            if (!biddingResult) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                try {
                    // A price that is not an integer, such as "" or "1.5", leaves the win eCPM
                    // unset, but the exposure failure is still reported.
                    adExposureFailedReason.setWinEcpm(Integer.parseInt(biddingPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mKsInterstitialAd.reportAdExposureFailed(2, adExposureFailedReason);
            }
        }
    }

    @Override
    public void showAd(Activity activity, final HashMap<String, String> configInfo, final Map<String, Object> serverInfo) {
        try {
            // Readiness comes from the flag alone, so an ad that was already shown fails here with
            // the not-ready message.
            if (mKsInterstitialAd != null && isReady) {
                mKsInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        SGVivaLog.d(TAG + " onAdClicked");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdClick();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        SGVivaLog.d(TAG + " onAdShow");
                        if (mInterstitialAdListener != null) {
                            // Start-playing is forwarded from onAdShow, while onVideoPlayStart
                            // below is only logged.
                            mInterstitialAdListener.onInterstitialAdStartPlaying();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // Only logged; the listener learns of the close through onPageDismiss.
                        SGVivaLog.d(TAG + " onAdClosed");
                    }

                    @Override
                    public void onPageDismiss() {
                        SGVivaLog.d(TAG + " onPageDismiss");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdClose();
                        }
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        SGVivaLog.d(TAG + " onVideoPlayError:" + code + ":" + extra);
                        if (mInterstitialAdListener != null) {
                            // code becomes the error code and extra the message text, e.g. (-1, 3)
                            // gives code -1 with message "3".
                            TBVivaAdapterError error = new TBVivaAdapterError(code, String.valueOf(extra));
                            mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        SGVivaLog.d(TAG + " onVideoPlayEnd");
                        if (mInterstitialAdListener != null) {
                            mInterstitialAdListener.onInterstitialAdPlayEnd();
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        SGVivaLog.d(TAG + " onVideoPlayStart");
                    }

                    @Override
                    public void onSkippedAd() {
                        SGVivaLog.d(TAG + " onSkippedAd");
                    }
                });

                showAd(mKsInterstitialAd, activity, serverInfo);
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
    public void showAd(KsInterstitialAd ksInterstitialAd, Activity activity, Map<String, Object> serverInfo) {
        try {
            Object playDirection = serverInfo.get("playDirection");
            Object autoPlayMuted = serverInfo.get("autoPlayMuted");

            KsVideoPlayConfig.Builder builder = new KsVideoPlayConfig.Builder();
            // Only null, "" or "0" keeps portrait; "1", or a non-string value such as Integer 0,
            // selects landscape.
            if (playDirection == null || playDirection.equals("") || playDirection.equals("0")) {
                builder.showLandscape(false);
            } else {
                builder.showLandscape(true);
            }
            // The cast requires a CharSequence, and any other type throws into the catch below;
            // "1" mutes, "0" enables sound, and other values keep the default.
            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                if (autoPlayMuted.equals("1")) {
                    builder.videoSoundEnable(false);
                } else if (autoPlayMuted.equals("0")) {
                    builder.videoSoundEnable(true);
                }
            }

            // bidding type -1: no bidding
            if (adapter.getBiddingType() != -1) {
                // The value must be a String holding an integer, e.g. "120"; otherwise parsing
                // throws and the ad is not shown.
                Object ecpm = serverInfo.get("eCpm");
                if (ecpm != null) {
                    ksInterstitialAd.setBidEcpm(Integer.parseInt((String) ecpm));
                }
            }

            //show ks ad
            ksInterstitialAd.showInterstitialAd(activity, builder.build());
            // Reached only when showInterstitialAd returns normally, so each load allows one show;
            // if showing throws, the flag stays true and showAd can be tried again.
            isReady = false;

        } catch (Throwable e) {
            SGVivaLog.e("ks showAd fail:", e);
            if (mInterstitialAdListener != null) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage());
                mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
            }
        }
    }
}
