/*
 * Loads and shows a video interstitial through an MBInterstitialVideoHandler built from the
 * placement and unit ids. loadAd registers a listener that maps handler events to AdListener
 * calls, sets the mute mode from the autoPlayMuted extra and then starts the load. Readiness comes
 * straight from the handler's isReady rather than a local flag, and showAd checks it again before
 * show. Load and show failures, from callbacks or caught throwables, pass through two helpers to
 * the listener.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.Map;

public class MintegralInterstitialVideo extends MintegralInterstitialAd {
    private MBInterstitialVideoHandler mInterstitialVideoHandler;
    private AdListener mInterstitialAdListener;
    private Context mContext;

    public MintegralInterstitialVideo(Context context, MintegralInterstitialAd.AdListener listener) {
        mContext = context;
        mInterstitialAdListener = listener;
    }

    @Override
    public void loadAd(String placementId, String unitId, Map<String, Object> map) {
        try {
            mInterstitialVideoHandler = new MBInterstitialVideoHandler(mContext, placementId, unitId);
            mInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClose(false);
                    }
                }

                @Override
                public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying();
                    }
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess();
                    }
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String s) {
                    failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                            s));
                }

                @Override
                public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClick();
                    }
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    // Video completion is the only event that produces onInterstitialAdPlayEnd.
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPlayEnd();
                    }
                }

                @Override
                public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                    failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                            s));
                }

                @Override
                public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdLoadSuccess();
                    }
                }
            });

            // 1: muted, 2: sound on
            int muteMode = 1;
            // Only the String "0" under autoPlayMuted turns sound on (mode 2). Any other non-null
            // value, such as "1" or an Integer 0, keeps mode 1, and a null map or missing key also
            // keeps mode 1.
            if (map != null) {
                Object autoPlayMuted = map.get("autoPlayMuted");
                if (autoPlayMuted != null) {
                    muteMode = autoPlayMuted.equals("0") ? 2 : 1;
                }
            }
            if (mInterstitialVideoHandler != null) {
                // The mute mode is set on the handler before load starts.
                mInterstitialVideoHandler.playVideoMute(muteMode);
                mInterstitialVideoHandler.load();
            }
        }catch (Throwable e) {
            failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "mtg catch error load " + e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        if (mInterstitialVideoHandler != null) {
            // Delegates to the handler, so readiness follows the SDK's state for the loaded video.
            return mInterstitialVideoHandler.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void showAd(Activity activity, Map<String, Object> map) {
        try {
            // A missing handler and a not-ready one produce the same play error message.
            if (mInterstitialVideoHandler != null && mInterstitialVideoHandler.isReady()) {
                mInterstitialVideoHandler.show();
            } else {
                failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "mInterstitialVideoHandler is null when show"));
            }
        } catch (Throwable e) {
            // Exceptions from show become play errors with a prefixed message.
            failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    "mtg catch error when show " + e.getMessage()));
        }
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; isReady then returns false.
        if (mInterstitialVideoHandler != null) {
            mInterstitialVideoHandler = null;
        }
    }

    /**
     * The adapter receives this as onInterstitialAdFailToLoad and forwards it to callLoadFail.
     */
    private void failToOutWhenLoad(TBVivaAdapterError error) {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToLoad(error);
        }
    }

    private void failToOutWhenShow(TBVivaAdapterError error) {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToPlaying(error);
        }
    }
}
