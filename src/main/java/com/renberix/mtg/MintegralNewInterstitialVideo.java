/*
 * Wraps a non-bidding interstitial video handler so that its load, show and ready calls report to
 * one AdListener. loadAd builds a new handler for the placement and unit, attaches callbacks that
 * forward handler events to the listener, sets the mute mode from extraInfo and starts a plain
 * load with no token. showAd and isReady act on that handler, and destroy drops it. Failures,
 * including anything thrown inside loadAd or showAd, reach the listener through the two private
 * fail helpers.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.Map;

public class MintegralNewInterstitialVideo extends MintegralInterstitialAd {

    /**
     * Set in the constructor; no bid token is kept, because loading here takes none.
     */
    private Context mContext;
    /**
     * Null until the first loadAd and after destroy; isReady and showAd check it before use.
     */
    private MBNewInterstitialHandler mInterstitialVideoHandler;
    private AdListener mInterstitialAdListener;

    public MintegralNewInterstitialVideo(Context context, AdListener listener) {
        this.mContext = context;
        this.mInterstitialAdListener = listener;
    }

    /**
     * Only clears the reference without calling the handler, so isReady then returns false and
     * showAd reports a fail-to-play until the next loadAd.
     */
    public void destroy() {
        if (this.mInterstitialVideoHandler != null) {
            this.mInterstitialVideoHandler = null;
        }
    }

    public boolean isReady() {
        if (this.mInterstitialVideoHandler != null) {
            return this.mInterstitialVideoHandler.isReady();
        }
        return false;
    }

    /**
     * Each call replaces the previous handler and its callbacks; success or failure arrives later
     * through the callbacks.
     */
    public void loadAd(String placementId, String unitId, Map<String, Object> extraInfo) {
        try {
            this.mInterstitialVideoHandler = new MBNewInterstitialHandler(this.mContext, placementId, unitId);
            // Each callback forwards the matching AdListener event only when a listener exists;
            // the ids passed in are not used.
            this.mInterstitialVideoHandler.setInterstitialVideoListener(new NewInterstitialListener() {
                public void onAdShow(MBridgeIds ids) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying();
                    }
                }

                // The close is always reported with false, whatever the reward info holds.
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

                // Takes the load error code and the fail-to-load path with the handler's message
                // as is, while onShowFail above uses the play code.
                public void onResourceLoadFail(MBridgeIds ids, String errorInfo) {
                    failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), errorInfo));
                }

                @Override
                public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                }
            });
            // The mute mode starts at 1 and becomes 2 only when extraInfo maps autoPlayMuted to
            // the String "0"; an Integer 0, a missing key or a null map keeps 1, since equals
            // compares with a String.
            int playVideoMute = 1;
            if (extraInfo != null) {
                Object autoPlayMuted = extraInfo.get("autoPlayMuted");
                if (autoPlayMuted != null && autoPlayMuted.equals("0")) {
                    playVideoMute = 2;
                }
            }
            if (this.mInterstitialVideoHandler != null) {
                this.mInterstitialVideoHandler.playVideoMute(playVideoMute);
                // load is called with no token, after the mute mode has been set.
                this.mInterstitialVideoHandler.load();
            }
        } catch (Throwable th) {
            // Any Throwable from building the handler or loading becomes a fail-to-load with a
            // fixed prefix before its message, instead of propagating to the caller.
            failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "mtg catch error load " + th.getMessage()));
        }
    }

    /**
     * Shows only when the handler exists and reports ready; otherwise, or when show throws, a
     * fail-to-play goes to the listener and nothing is shown.
     */
    public void showAd(Activity activity, Map<String, Object> extraInfo) {
        try {
            if (this.mInterstitialVideoHandler == null || !this.mInterstitialVideoHandler.isReady()) {
                failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mInterstitialVideoHandler is null when show"));
            } else {
                this.mInterstitialVideoHandler.show();
            }
        } catch (Throwable th) {
            failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mtg catch error when show " + th.getMessage()));
        }
    }

    /**
     * Both helpers silently drop the error when the adapter was built without a listener.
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
