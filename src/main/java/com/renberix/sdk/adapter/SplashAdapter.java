/*
 * Bridges the mediation splash adapter contract to the network SDK's splash ad, passing itself to
 * the splash as its listener. loadAd builds a request from the placement id, user id and
 * loadInfos, disables auto-hide, and loads in one of three modes chosen by the bidding type;
 * callbacks map onto the base class's splash call methods. For bidding type 1 the eCPM is reported
 * together with load success, and an eCPM from the show infos is set just before show.
 * notifyBiddingResult sends win or loss notices to the same splash object.
 */
package com.renberix.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.vivasg.sdk.SGVivaAdBiddingLossReason;
import com.vivasg.sdk.SGVivaAdError;
import com.vivasg.sdk.Splash.SGVivSplash;
import com.vivasg.sdk.Splash.SGVivSplashListener;
import com.vivasg.sdk.Splash.SGVivSplashRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class SplashAdapter extends TBVivaCustomSplashAdapter implements SGVivSplashListener {
    /**
     * Set by loadAd and nulled by destroyAd, after which isReady is false and showAd reports a
     * show error.
     */
    private SGVivSplash splashAd;

    @Override
    public void destroyAd() {
        if (splashAd != null) {
            splashAd = null;
        }
    }

    @Override
    public boolean isReady() {
        if (splashAd != null) {
            return splashAd.isReady();
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, Map<String, Object> localInfos, Map<String, Object> loadInfos) {
        try {
            String id = (String) loadInfos.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + id);
            // The request takes loadInfos, the same map that supplies placementId and bidFloor;
            // localInfos is not read.
            SGVivSplashRequest request = new SGVivSplashRequest(id, getUserId(), loadInfos);
            if (!TextUtils.isEmpty(getLoadId())) {
                Map<String, Object> extOption = new HashMap<>();
                extOption.put("loadId", getLoadId());
                request.setExtOptions(extOption);
            }
            // Every request has auto-hide disabled before the splash object is built from it.
            request.setDisableAutoHideAd(true);
            // The listener is given at construction, so no separate registration step is needed.
            splashAd = new SGVivSplash(request, this);
            int biddingType = getBiddingType();
            // Type 0 loads from the response string; type 1 applies an Integer bidFloor when
            // present and tags CNY before a plain load; any other value does a plain load.
            if (biddingType == 0) {
                splashAd.loadAd(getHbResponseStr());
            } else if (biddingType == 1) {
                Object bidFloorObj = loadInfos.get("bidFloor");
                if (bidFloorObj != null) {
                    splashAd.setBidFloor((Integer) bidFloorObj);
                }
                splashAd.setCurrency("CNY");
                splashAd.loadAd();
            } else {
                splashAd.loadAd();
            }
        }catch (Exception e){
            // Setup exceptions, such as a non-String placementId or a non-Integer bidFloor, become
            // load failures with the exception message.
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    /**
     * Both outcomes send the price and CNY currency; a loss adds a reason code and a fixed ADN_ID
     * value, and nothing is sent when no splash exists.
     */
    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        Map<String, Object> map = new HashMap<>();
        if (splashAd != null) {
            if (win) {
                map.put("AUCTION_PRICE", price);
                map.put("CURRENCY", "CNY");
                splashAd.sendWinNotificationWithInfo(map);
            } else {
                map.put("AUCTION_PRICE", price);
                map.put("CURRENCY", "CNY");
                // The same low-price reason is sent for every loss.
                map.put("LOSS_REASON", SGVivaAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                map.put("ADN_ID", "10001");
                splashAd.sendLossNotificationWithInfo(map);
            }
        }
    }

    @Override
    public void onSplashAdClick(String placementId) {
        callSplashAdClick();
    }

    @Override
    public void onSplashAdClose(String placementId) {
        callSplashAdClosed();
    }

    @Override
    public void onSplashAdLoadFail(SGVivaAdError sgVivaAdError, String placementId) {
        SGVivaLog.i(getClass().getSimpleName() + " onSplashAdLoadFail:" + sgVivaAdError.toString());
        callLoadFail(new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage()));
    }

    /**
     * In bidding type 1 the bid price is reported first and load success second, both from this
     * one callback.
     */
    @Override
    public void onSplashAdLoadSuccess(String placementId) {
        SGVivaLog.i(getClass().getSimpleName() + " onSplashAdLoadSuccess:" + placementId);
        if (splashAd != null) {
            if (getBiddingType() == 1) {
                callLoadBiddingSuccess(new BidPrice(splashAd.getEcpm()));
            }
        }
        callLoadSuccess();
    }

    @Override
    public void onSplashAdShow(String placementId) {
        callSplashAdShow();
    }

    @Override
    public void onSplashAdShowError(SGVivaAdError sgVivaAdError, String placementId) {
        callSplashAdShowError(new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage()));
    }

    @Override
    public void onSplashAdSkip(String placementId) {
        callSplashAdSkipped();
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, Map<String, Object> infos) {
        try{
            // Only the presence of a splash is checked here, not isReady; a missing splash gives a
            // show error rather than an exception.
            if (splashAd != null) {
                if (getBiddingType() == 1) {
                    try {
                        // eCpm must be a numeric String: a missing value skips the call, a bad one
                        // is printed and ignored so the show still proceeds, and for example "150"
                        // sets a bid eCPM of 150.
                        String ecpmStr = (String) infos.get("eCpm");
                        if (ecpmStr != null) {
                            splashAd.setBidEcpm(Integer.parseInt(ecpmStr));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                splashAd.show(viewGroup);
            } else {
                callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),"mSplashAd is not ready"));
            }
        }catch (Throwable e){
            // Any throwable raised while showing is reported as a show error with the adapter-play
            // code.
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),e.getMessage()));
        }
    }
}
