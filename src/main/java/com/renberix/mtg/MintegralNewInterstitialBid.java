/*
 * Wraps a bid-token interstitial video handler so that its load, show and ready calls all report
 * to one AdListener. The bid token is fixed in the constructor. loadAd builds a fresh handler for
 * the placement and unit, attaches a callback object that forwards handler events to the
 * AdListener, sets the mute mode from extraInfo and loads with the token. showAd and isReady then
 * act on that handler, and destroy drops it. Load and show failures, including anything the
 * handler throws, reach the listener through the two private fail helpers.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.Map;

public class MintegralNewInterstitialBid extends MintegralInterstitialAd {
    /**
     * The context and the bid token are kept from the constructor and read only when loadAd builds
     * the handler, so a different token needs a new instance.
     */
    private Context mContext;
    private String token;
    /**
     * Null until the first loadAd and again after destroy; isReady and showAd check it before use.
     */
    private MBBidInterstitialVideoHandler mInterstitialHandler;
    private MintegralInterstitialAd.AdListener mInterstitialAdListener;

    public MintegralNewInterstitialBid(Context context, String token, MintegralInterstitialAd.AdListener adListener) {
        this.mContext = context;
        this.token = token;
        this.mInterstitialAdListener = adListener;
    }

    /**
     * Only drops the reference and calls nothing on the handler, so afterwards isReady returns
     * false and showAd reports a fail-to-play until loadAd runs again.
     */
    public void destroy() {
        if (this.mInterstitialHandler != null) {
            this.mInterstitialHandler = null;
        }
    }

    public boolean isReady() {
        if (this.mInterstitialHandler != null) {
            return this.mInterstitialHandler.isBidReady();
        }
        return false;
    }

    /**
     * Each call replaces any earlier handler and its callbacks with new ones; results come later
     * through those callbacks, not from this method.
     */
    public void loadAd(String placementId, String unitId, Map<String, Object> extraInfo) {
        try {
            this.mInterstitialHandler = new MBBidInterstitialVideoHandler(this.mContext, placementId, unitId);
            // Every callback ignores the ids it receives and forwards the matching AdListener
            // event only when a listener was given.
            this.mInterstitialHandler.setInterstitialVideoListener(new NewInterstitialListener() {
                public void onAdShow(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying();
                    }
                }

                // A close is always reported with false, whatever the reward info holds.
                public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClose(false);
                    }
                }

                public void onShowFail(MBridgeIds ids, String errorInfo) {
                    failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), errorInfo));
                }

                public void onAdClicked(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClick();
                    }
                }

                public void onVideoComplete(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPlayEnd();
                    }
                }

                public void onEndcardShow(MBridgeIds ids) {
                }

                // Campaign data arriving counts only as a pre-load success; the ad is reported
                // loaded on onResourceLoadSuccess below.
                public void onLoadCampaignSuccess(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess();
                    }
                }

                public void onResourceLoadSuccess(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdLoadSuccess();
                    }
                }

                // Uses the load error code and the fail-to-load path, carrying the handler's
                // message unchanged, while onShowFail above uses the play code.
                public void onResourceLoadFail(MBridgeIds ids, String errorInfo) {
                    failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), errorInfo));
                }

                public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {

                }
            });
            // The mute mode is 1 by default and becomes 2 only when extraInfo maps autoPlayMuted
            // to the String "0"; an Integer 0, a missing key or a null map keeps 1, because equals
            // compares against a String.
            int playVideoMute = 1;
            if (extraInfo != null) {
                Object autoPlayMuted = extraInfo.get("autoPlayMuted");
                if (autoPlayMuted != null && autoPlayMuted.equals("0")) {
                    playVideoMute = 2;
                }
            }
            if (this.mInterstitialHandler != null) {
                this.mInterstitialHandler.playVideoMute(playVideoMute);
                // The mute mode is set first, then the stored token is handed to loadFromBid.
                this.mInterstitialHandler.loadFromBid(this.token);
            }
        } catch (Throwable th) {
            // Anything thrown while building the handler or loading, even an Error, is turned into
            // a fail-to-load whose message starts with a fixed prefix instead of propagating from
            // the handler.
            failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "mtg catch error load " + th.getMessage()));
        }
    }

    /**
     * Shows only when a handler exists and reports a bid ready; otherwise, or if showing throws,
     * the listener gets a fail-to-play and nothing is shown.
     */
    public void showAd(Activity activity, Map<String, Object> extraInfo) {
        try {
            if (this.mInterstitialHandler == null || !this.mInterstitialHandler.isBidReady()) {
                failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mbBidInterstitialVideoHandler is null when show"));
            } else {
                this.mInterstitialHandler.showFromBid();
            }
        } catch (Throwable th) {
            failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mtg catch error when show " + th.getMessage()));
        }
    }

    /**
     * Both helpers drop the error without any report when no listener was given.
     */
    private void failToOutWhenLoad(TBVivaAdapterError vivaAdapterError) {
        if (this.mInterstitialAdListener != null) {
            this.mInterstitialAdListener.onInterstitialAdFailToLoad(vivaAdapterError);
        }
    }

    private void failToOutWhenShow(TBVivaAdapterError vivaAdapterError) {
        if (this.mInterstitialAdListener != null) {
            this.mInterstitialAdListener.onInterstitialAdFailToPlaying(vivaAdapterError);
        }
    }
}
