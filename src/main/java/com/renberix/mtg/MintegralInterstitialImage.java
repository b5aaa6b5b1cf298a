/*
 * Builds an MBInterstitialHandler from the unit and placement ids, registers a listener and starts
 * a preload. The listener turns each handler event into the matching AdListener call.
 * isLoadSuccess is shared by the load callback, the close callback and isReady. Failures, whether
 * reported by the handler or thrown, pass through two helpers that forward load errors and show
 * errors to the listener.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.HashMap;
import java.util.Map;

/**
 * Image interstitial on MBInterstitialHandler. Readiness rests on the load callback (cleared when
 * the ad closes), not on the handler.
 */
public class MintegralInterstitialImage extends MintegralInterstitialAd {

    /**
     * Set by the load-success callback and cleared by the close callback, so a loaded ad answers
     * ready until it is closed.
     */
    private boolean isLoadSuccess;
    private MBInterstitialHandler mInterstitialHandler;
    /**
     * Receives every event. Each call site checks it for null, so a missing listener drops events.
     */
    private AdListener mInterstitialAdListener;
    private Context mContext;

    public MintegralInterstitialImage(Context context, MintegralInterstitialAd.AdListener listener) {
        mContext = context;
        mInterstitialAdListener = listener;
    }

    @Override
    public void loadAd(String placementId, String unitId, Map<String, Object> tbParams) {
        try {
            // The handler is configured by a map keyed by "unit_id" and by the SDK's placement-id
            // constant.
            Map<String, Object> data = new HashMap<>();
            data.put("unit_id", unitId);
            data.put(MBridgeConstans.PLACEMENT_ID, placementId);
            mInterstitialHandler = new MBInterstitialHandler(mContext, data);
            mInterstitialHandler.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
                    isLoadSuccess = true;
                    if (mInterstitialAdListener != null) {
                        // Both success callbacks fire together here, pre-load first; the adapter
                        // acts only on the second.
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess();
                        mInterstitialAdListener.onInterstitialAdLoadSuccess();
                    }
                }

                @Override
                public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
                    failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                            s));
                }

                @Override
                public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClick();
                    }
                }

                @Override
                public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying();
                    }
                }

                @Override
                public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
                    failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                            s));
                }

                @Override
                public void onInterstitialClosed(MBridgeIds mBridgeIds) {
                    // After a close, isReady returns false until another load succeeds.
                    isLoadSuccess = false;
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClose(false);
                    }
                }
            });
            if (mInterstitialHandler != null) {
                // preload starts the load, and its result arrives through the listener registered
                // above, which is why the listener is set first.
                mInterstitialHandler.preload();
            }
        }catch (Throwable e) {
            // A thrown error becomes a load failure with a prefixed message instead of escaping to
            // the adapter.
            failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "mtg catch error load " + e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Requires both a handler and a successful load. destroy drops the handler, which makes
        // this return false.
        if (mInterstitialHandler != null) {
            if (isLoadSuccess) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void showAd(Activity activity, Map<String, Object> map) {
        try {
            if (mInterstitialHandler != null) {
                // show runs without checking isLoadSuccess; the adapter checks isReady before
                // calling showAd.
                mInterstitialHandler.show();
            } else {
                failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "mInterstitialHandler is null when show"));
            }
        }catch (Throwable e){
            failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    "mtg catch error when show " + e.getMessage()));
        }
    }

    @Override
    public void destroy() {
        // Only the handler reference is dropped; the listener field and isLoadSuccess keep their
        // values.
        if (mInterstitialHandler != null) {
            mInterstitialHandler = null;
        }
    }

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
