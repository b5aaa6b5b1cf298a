/*
 * Adapts Mintegral interstitial ads to the TBViva custom interstitial contract. loadAd reads the
 * placement and unit ids from tbParams. When the bidding type is 1, it first runs a bid through
 * BidManager and loads only after a successful bid, using the bid token; otherwise it loads
 * directly. loadInterstitial picks a MintegralInterstitialAd variant from the interstitial ad type
 * and the bidding type. That variant reports back through this class's AdListener methods, which
 * map onto the base class's call methods. The bid response is kept so that notifyBiddingResult can
 * later send a win or loss notice.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class MintegralInterstitialAdapter extends TBVivaCustomInterstitialAdapter implements MintegralInterstitialAd.AdListener {

    /**
     * The single active variant. It is replaced on each load and nulled by destroyAd, and isReady
     * and showAd treat null as not ready.
     */
    private MintegralInterstitialAd mInterstitialAdapter;

    /**
     * Stored only after a successful bid. notifyBiddingResult does nothing while it is null, as on
     * the non-bidding path.
     */
    private BidResponsed mBidResponse;

    /**
     * Taken from the activity in loadAd. It is used to build variants and to supply the
     * application context for bid notices.
     */
    private Context mContext;

    @Override
    public void loadAd(Activity activity,  Map<String, Object> localExtras, Map<String, Object> tbParams) {
        try {
            mContext = activity;
            String placementId = (String) tbParams.get("placementId");
            String unitId = (String) tbParams.get("unitId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);
            // Both ids must be non-empty, and a missing key yields null and fails here too. A
            // non-String value makes the cast throw, which the catch turns into a load failure.
            if (!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(unitId)) {
                // Bidding type 1 asks BidManager for a price before any ad load; any other value
                // loads at once with a null token.
                if (getBiddingType() == 1){
                    loadAdPrice(unitId, placementId, tbParams);
                }else {
                    loadInterstitial(unitId, placementId, tbParams, null);
                }
            } else {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        "placementId or unitId is null"));
            }
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    e.getMessage()));
        }
    }

    private void loadInterstitial(String placementId, String unitId, Map<String, Object> tbParams, String token) {
        int adType = getInterstitialAdType();
        // 0: image, 1: video, 2: new interstitial
        if (adType == 0) {
            mInterstitialAdapter = new MintegralInterstitialImage(mContext,this);
        }else if (adType == 1) {
            mInterstitialAdapter = new MintegralInterstitialVideo(mContext, this);
        }else if (adType == 2) {
            // For the new interstitial type, bidding type 0 loads with the string from
            // getHbResponseStr and type 1 with the token from loadAdPrice. Any other bidding type
            // uses the non-bid video variant.
            int biddingType = getBiddingType();
            if (biddingType == 0) {
                String adm = getHbResponseStr();
                mInterstitialAdapter = new MintegralNewInterstitialBid(mContext, adm,this);
            } else if (biddingType == 1) {
                mInterstitialAdapter = new MintegralNewInterstitialBid(mContext, token,this);
            } else {
                mInterstitialAdapter = new MintegralNewInterstitialVideo(mContext, this);
            }
        } else {
            // An unknown ad type fails the load and returns early, so no variant load is started.
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "can not get mtg adType"));
            return;
        }
        // Outcomes come back later through this class's AdListener methods, which forward to
        // callLoadSuccess or callLoadFail.
        mInterstitialAdapter.loadAd(placementId, unitId, tbParams);
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtras, Map<String, Object> tbParams) {
        try {
            // Readiness is checked again before showing. A missing or not-ready variant is
            // reported as a play error rather than thrown.
            if (mInterstitialAdapter != null && mInterstitialAdapter.isReady()) {
                mInterstitialAdapter.showAd(activity, tbParams);
            } else {
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "mInterstitialAdapter is not ready"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    e.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.destroy();
            mInterstitialAdapter = null;
        }
    }

    @Override
    public boolean isReady() {
        try {
            if (mInterstitialAdapter != null) {
                return mInterstitialAdapter.isReady();
            }
        }catch (Throwable e){
            SGVivaLog.e("MTG isReady catch error", e);
        }
        // Errors thrown by the variant's readiness check are logged and count as not ready.
        return false;
    }

    @Override
    public void onInterstitialAdLoadSuccess() {
        callLoadSuccess();
    }

    @Override
    public void onInterstitialAdFailToLoad(TBVivaAdapterError error) {
        callLoadFail(error);
    }

    @Override
    public void onInterstitialAdPlayEnd() {
        callVideoAdPlayComplete();
    }

    @Override
    public void onInterstitialAdStartPlaying() {
        callVideoAdShow();
    }

    @Override
    public void onInterstitialAdFailToPlaying(TBVivaAdapterError error) {
        callVideoAdPlayError(error);
    }

    @Override
    public void onInterstitialAdClose(boolean clickCtaToClose) {
        // The CTA flag is dropped; every close maps to the same callVideoAdClosed.
        callVideoAdClosed();
    }

    @Override
    public void onInterstitialAdClick() {
        callVideoAdClick();
    }

    /**
     * Nothing is forwarded here; load success reaches the base class only through
     * onInterstitialAdLoadSuccess.
     */
    @Override
    public void onInterstitialAdPreLoadSuccess() {

    }

    private void loadAdPrice(String placementId, String unitId, Map<String, Object> tbParams) {
        BidManager bidManager = new BidManager(placementId, unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                SGVivaLog.i(MintegralInterstitialAdapter.this.getClass().getSimpleName() + " onFailed:" + s);
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        s + " unitId " + unitId));
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                SGVivaLog.i(MintegralInterstitialAdapter.this.getClass().getSimpleName() + " onSuccess");
                mBidResponse = bidResponsed;
                String bidToken = bidResponsed.getBidToken();
                String price = bidResponsed.getPrice();
                String cur = bidResponsed.getCur();
                // Price and currency reach the base class before the ad itself loads, so a bidding
                // success can be followed by a load failure.
                callLoadBiddingSuccess(new BidPrice(price, cur));
                // The bid token becomes the token argument, which the new-interstitial bid variant
                // receives when the bidding type is 1.
                loadInterstitial(placementId, unitId, tbParams, bidToken);
            }
        });
        bidManager.bid();
    }

    @Override
    public void notifyBiddingResult(boolean isWin, String localPrice) {
        // Nothing is sent without a stored bid response and a context. Every loss uses the
        // not-highest-price code, and localPrice is not used.
        if (mBidResponse != null && mContext != null){
            if (isWin) {
                mBidResponse.sendWinNotice(mContext.getApplicationContext());
            }else {
                // report the loss reason
                mBidResponse.sendLossNotice(mContext.getApplicationContext(), BidLossCode.bidPriceNotHighest());
            }
        }
    }

}
