/*
 * Wraps the SGViva interstitial ad as a renberix custom interstitial adapter. loadAd creates a
 * fresh SGVivInterstitialAd with this adapter as its listener, and the SGViva callbacks are turned
 * into the base class's load and video call* reports. Bidding type picks the load path: type 0
 * loads with the server response string; type 1 sets bid floor and currency and reports the eCPM
 * as bid price once preload succeeds; other types just load. notifyBiddingResult and showAd act
 * only on the ad created by the latest loadAd.
 */
package com.renberix.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.vivasg.sdk.SGVivaAdBiddingLossReason;
import com.vivasg.sdk.SGVivaAdError;
import com.vivasg.sdk.interstitial.SGVivInterstitialAd;
import com.vivasg.sdk.interstitial.SGVivInterstitialAdListener;
import com.vivasg.sdk.interstitial.SGVivInterstitialRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

/**
 *Interstitial Ads Adapter
 */

public class InterstitialAdapter extends TBVivaCustomInterstitialAdapter implements SGVivInterstitialAdListener {

    /**
     * Replaced on each loadAd and cleared by destroyAd; while it is null, isReady is false and
     * showAd reports a play error.
     */
    private SGVivInterstitialAd interstitialAd;

    //Adapter destroy
    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    //Whether the ad is ready
    @Override
    public boolean isReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return false;
    }

    //Request Placement Ads
    @Override
    public void loadAd(final Activity activity, Map<String, Object> map, final Map<String, Object> mapBody) {
        try {
        final String placementId = (String) mapBody.get("placementId");
        SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
        // The request carries the placement id, the user id and the local extras map.
        SGVivInterstitialRequest request = new SGVivInterstitialRequest(placementId, getUserId(), map);
        //Set ext option
        if (!TextUtils.isEmpty(getLoadId())) {
            // loadId is only passed as an ext option when it is non-empty.
            Map<String, Object> extOptions = new HashMap<>();
            extOptions.put("loadId", getLoadId());
            request.setExtOptions(extOptions);
        }
        interstitialAd = new SGVivInterstitialAd(request);
        interstitialAd.setSGVivInterstitialAdListener(this);
        // Type 0 loads from the header-bidding response string, so bid floor and currency are not
        // set.
        if (getBiddingType() == 0) {
            interstitialAd.loadAd(getHbResponseStr());
        } else {
            if (getBiddingType() == 1) {
                Object bidFloor = mapBody.get("bidFloor");
                if (bidFloor != null) {
                    // bidFloor must be an Integer in mapBody; a String value throws
                    // ClassCastException, which the outer catch turns into a load failure.
                    interstitialAd.setBidFloor((Integer) bidFloor);
                }
                // Currency is fixed to CNY, matching the currency sent with win and loss notices.
                interstitialAd.setCurrency("CNY");
            }
            interstitialAd.loadAd();
        }
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions end as a load failure instead
            // of reaching the caller.
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    //Reports to the ad whether the bid was won or not
    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        // Both win and loss notices carry the auction price and CNY; a loss adds the low-price
        // reason and a fixed ADN_ID. Nothing is sent when no ad has been loaded.
        Map<String, Object> data = new HashMap<>();
        if (interstitialAd != null) {
            if (win) {
                data.put("AUCTION_PRICE", price);
                data.put("CURRENCY", "CNY");
                interstitialAd.sendWinNotificationWithInfo(data);
            } else {
                data.put("AUCTION_PRICE", price);
                data.put("CURRENCY", "CNY");
                data.put("LOSS_REASON", SGVivaAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                data.put("ADN_ID", "10001");
                interstitialAd.sendLossNotificationWithInfo(data);
            }
        }
    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        //Ad Click callback
        callVideoAdClick();
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        //Ad closed callback
        callVideoAdClosed();

        
    }

    @Override
    public void onInterstitialAdLoadError(SGVivaAdError err, String placementId) {
        //Request failure callback
        SGVivaLog.i(getClass().getSimpleName() + " onInterstitialAdLoadError:" + err.toString());
        callLoadFail(new TBVivaAdapterError(err.getErrorCode(), err.getMessage()));
    }

    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        //Request success callback
        SGVivaLog.i(getClass().getSimpleName() + " onInterstitialAdLoadSuccess:" + placementId);
        // In type 1 the bid price is reported separately, from onInterstitialAdPreLoadSuccess.
        callLoadSuccess();
    }


    @Override
    public void onInterstitialAdPlayEnd(String placementId) {
        // The ad is finished callback
        callVideoAdPlayComplete();
    }

    @Override
    public void onInterstitialAdPlayError(SGVivaAdError err, String placementId) {
        //Playback error callback
        callVideoAdPlayError(new TBVivaAdapterError(err.getErrorCode(), err.getMessage()));
    }

    @Override
    public void onInterstitialAdPlayStart(String placementId) {
        //Ad Display callback
        callVideoAdShow();
    }

    @Override
    public void onInterstitialAdPreLoadFail(String placementId) {
    }

    @Override
    public void onInterstitialAdPreLoadSuccess(String placementId) {
        //Ad preload success, reports the bid price in C2S mode
        SGVivaLog.i(getClass().getSimpleName() + " onInterstitialAdPreLoadSuccess:" + placementId);
        if (interstitialAd != null && getBiddingType() == 1) {
            // The bid price is the ad's eCPM, reported only in bidding type 1.
            callLoadBiddingSuccess(new BidPrice(interstitialAd.getEcpm()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> map, Map<String, Object> mapBody) {
        try {
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Display Placement Ads
            if (getBiddingType() == 1) {
                try {
                    // eCpm is expected as a numeric string, e.g. "150" sets a bid eCPM of 150; a
                    // bad value is only printed and the show still goes ahead.
                    Object ecpm = mapBody.get("eCpm");
                    if (ecpm != null) {
                        interstitialAd.setBidEcpm(Integer.parseInt((String) ecpm));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The display options map is handed to show as it is.
            interstitialAd.show(map);
        } else {
            //If ad is not ready Callback Ads Processing Exception
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "windInterstitialAd is not ready"));
        }
        } catch (Throwable e) {
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
