/*
 * Connects the framework's custom interstitial adapter to a VivaksInterstitialAd implementation
 * that is picked at load time. loadAd removes one trailing L or l from the placement id and picks
 * a full-screen video or interaction-express implementation from the ad type. It stores that
 * implementation in the single field and starts its load. The implementation reports back through
 * the AdListener methods, and each one forwards to the matching call* method of the base class.
 * isReady, showAd, notifyBiddingResult and destroyAd all act on the stored instance, so they do
 * nothing useful until loadAd has succeeded in creating one.
 */
package com.renberix.vivaks;

import android.app.Activity;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class VivaksInterstitialAdapter extends TBVivaCustomInterstitialAdapter implements VivaksInterstitialAd.AdListener {
    /**
     * Holds the implementation created by the latest loadAd. It is null before a load, after an
     * unsupported ad type, and after destroyAd.
     */
    private VivaksInterstitialAd mInterstitialAdapter;

    @Override
    public void adapterDidLoadBiddingPriceSuccess(String price) {
        // Wraps the raw price string in a BidPrice and passes it to the base class's
        // bidding-success report.
        callLoadBiddingSuccess(new BidPrice(price));
    }

    @Override
    public void destroyAd() {
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.destroy();
            // Clearing the field makes later isReady calls return false, and makes showAd report a
            // play error instead of reaching the destroyed instance.
            mInterstitialAdapter = null;
        }
    }

    @Override
    public boolean isReady() {
        // Any throwable from the implementation's readiness check is logged and treated as not
        // ready.
        try {
            if(mInterstitialAdapter != null) {
                return mInterstitialAdapter.isReady();
            }
        } catch (Throwable e) {
            SGVivaLog.e("ks isReady fail:", e);
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        VivaksInterstitialAd vivaksInterstitialAd = null;
        try {
            // serverExtra must hold a String under placementId. A missing value throws on endsWith
            // and a non-String throws on the cast, and the catch below turns either into
            // callLoadFail.
            String placementId = (String) serverExtra.get("placementId");
            int adType = getInterstitialAdType();
            // Only one trailing letter is removed: "12345L" becomes "12345", but "12LL" becomes
            // "12L".
            if(placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + adType);
            // Type 1 picks the full-screen video implementation, and types 0 and 2 share the
            // interaction-express one. Any other value leaves the variable null, and the load
            // fails below.
            if (adType == 1) {//视频
                vivaksInterstitialAd = new VivaksFullScreenVideoAd(this, this);
            } else if (adType == 0 || adType == 2) {
                vivaksInterstitialAd = new VivaksInteractionExpressAd(this, this);
            }
            if(vivaksInterstitialAd != null) {
                // The instance is stored before its load starts so that isReady, showAd and
                // bidding results can reach it once the load completes.
                mInterstitialAdapter = vivaksInterstitialAd;
                mInterstitialAdapter.loadAd(placementId, localExtra, serverExtra);
            } else {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "can not get ks adType"));
            }
        } catch (Throwable e) {
            SGVivaLog.e("ks loadAd fail:", e);
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "catch ks loadAd error " + e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean bidSuccess, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult " + bidSuccess + ":" + price);
        if(mInterstitialAdapter != null) {
            // Without a stored instance, the bidding result is only logged.
            mInterstitialAdapter.notifyBiddingResult(bidSuccess, price);
        }
    }

    @Override
    public void onInterstitialAdClick() {
        callVideoAdClick();
    }

    @Override
    public void onInterstitialAdClose() {
        callVideoAdClosed();
    }

    @Override
    public void onInterstitialAdFailToLoad(TBVivaAdapterError adapterError) {
        callLoadFail(adapterError);
    }

    @Override
    public void onInterstitialAdFailToPlaying(TBVivaAdapterError adapterError) {
        callVideoAdPlayError(adapterError);
    }

    @Override
    public void onInterstitialAdLoadSuccess() {
        callLoadSuccess();
    }

    @Override
    public void onInterstitialAdPlayEnd() {
        callVideoAdPlayComplete();
    }

    /**
     * Preload success is ignored. The base class learns of a load only through
     * onInterstitialAdLoadSuccess.
     */
    @Override
    public void onInterstitialAdPreLoadSuccess() {

    }

    @Override
    public void onInterstitialAdStartPlaying() {
        callVideoAdShow();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        try {
            // Showing needs both a stored instance and its ready state. Otherwise a play error
            // with a fixed message is reported, and nothing is shown.
            if (mInterstitialAdapter != null && mInterstitialAdapter.isReady()) {
                mInterstitialAdapter.showAd(activity, localExtra, serverExtra);
            } else {
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示！"));
            }
        } catch (Throwable e) {
            // Exceptions during show are reported as play errors, not load failures.
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "catch ks presentVideoAd error " + e.getMessage()));
        }
    }
}
