/*
 * Bridges the mediation reward-video adapter contract to the network SDK's reward video,
 * registering itself as the network's event listener. loadAd builds a request from the placement
 * id, user id and localInfos, then loads in one of three modes chosen by the bidding type; network
 * callbacks are translated into the base class's call methods. In bidding type 1, the eCPM is
 * reported when preload succeeds, and an eCPM from the show infos is set just before show.
 * notifyBiddingResult sends win or loss notices to the same network object, and destroyAd releases
 * it.
 */
package com.renberix.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.vivasg.sdk.SGVivaAdBiddingLossReason;
import com.vivasg.sdk.SGVivaAdError;
import com.vivasg.sdk.rewardVideo.SGVivRewardVideo;
import com.vivasg.sdk.rewardVideo.SGVivRewardVideoListener;
import com.vivasg.sdk.rewardVideo.SGVivaRewardInfo;
import com.vivasg.sdk.rewardVideo.SGVivaRewardRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAdapter extends TBVivaCustomRewardAdapter implements SGVivRewardVideoListener {
    /**
     * Created by loadAd and nulled by destroyAd, after which isReady is false and bidding notices
     * are skipped.
     */
    private SGVivRewardVideo rewardVideo;

    @Override
    public void destroyAd() {
        if(rewardVideo != null){
            rewardVideo.destroy();
            rewardVideo = null;
        }
    }

    @Override
    public boolean isReady() {
        if(rewardVideo != null){
            return rewardVideo.isReady();
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localInfos, Map<String, Object> loadInfos) {
        try {
            // placementId must be a String in loadInfos, which also supplies bidFloor, while
            // localInfos goes into the request.
            String id = (String) loadInfos.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + id);
            SGVivaRewardRequest request = new SGVivaRewardRequest(id, getUserId(), localInfos);
            if (!TextUtils.isEmpty(getLoadId())) {
                Map<String, Object> extOption = new HashMap<>();
                extOption.put("loadId", getLoadId());
                request.setExtOptions(extOption);
            }
            rewardVideo = new SGVivRewardVideo(request);
            // Registering this object routes every network event to the callback methods below.
            rewardVideo.setSGVivRewardVideoListener(this);
            int biddingType = getBiddingType();
            // Type 0 loads from the response string; type 1 applies an Integer bidFloor when
            // present and tags CNY before a plain load; any other value does a plain load.
            if (biddingType == 0) {
                rewardVideo.loadAd(getHbResponseStr());
            } else if (biddingType == 1) {
                Object bidFloorObj = loadInfos.get("bidFloor");
                if (bidFloorObj != null) {
                    rewardVideo.setBidFloor((Integer) bidFloorObj);
                }
                rewardVideo.setCurrency("CNY");
                rewardVideo.loadAd();
            } else {
                rewardVideo.loadAd();
            }
        }catch (Throwable e) {
            // Any throwable, such as a non-String placementId or a non-Integer bidFloor, is
            // reported as a load failure with the exception message.
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage()));
        }
    }
    /**
     * Both outcomes send the price and CNY currency; a loss also sends a reason code and a fixed
     * ADN_ID value, and nothing is sent when no ad exists.
     */
    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        Map<String, Object> map = new HashMap<>();
        if (rewardVideo != null) {
            if (win) {
                map.put("AUCTION_PRICE", price);
                map.put("CURRENCY", "CNY");
                rewardVideo.sendWinNotificationWithInfo(map);
            } else {
                map.put("AUCTION_PRICE", price);
                map.put("CURRENCY", "CNY");
                // The same low-price reason is sent for every loss.
                map.put("LOSS_REASON", SGVivaAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                map.put("ADN_ID", "10001");
                rewardVideo.sendLossNotificationWithInfo(map);
            }
        }
    }

    @Override
    public void onRewardAdClicked(String placementId) {
        callVideoAdClick();
    }

    @Override
    public void onRewardAdClosed(String placementId) {
        callVideoAdClosed();
    }

    /**
     * Load errors reach the base class with the network's code and message.
     */
    @Override
    public void onRewardAdLoadError(SGVivaAdError sgVivaAdError, String placementId) {
        SGVivaLog.i(getClass().getSimpleName() + " onRewardAdLoadError:" + sgVivaAdError.toString());
        callLoadFail(new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage()));
    }

    /**
     * Load success is reported here for every bidding type, while the type 1 bid price comes from
     * onRewardAdPreLoadSuccess.
     */
    @Override
    public void onRewardAdLoadSuccess(String placementId) {
        SGVivaLog.i(getClass().getSimpleName() + " onRewardAdLoadSuccess:" + placementId);
        callLoadSuccess();
    }

    @Override
    public void onRewardAdPlayEnd(String placementId) {
        callVideoAdPlayComplete();
    }

    @Override
    public void onRewardAdPlayError(SGVivaAdError sgVivaAdError, String placementId) {
        callVideoAdPlayError(new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage()));
    }

    @Override
    public void onRewardAdPlayStart(String placementId) {
        callVideoAdShow();
    }

    /**
     * No event is forwarded for a failed preload.
     */
    @Override
    public void onRewardAdPreLoadFail(String placementId) {

    }

    @Override
    public void onRewardAdPreLoadSuccess(String placementId) {
        SGVivaLog.i(getClass().getSimpleName() + " onRewardAdPreLoadSuccess:" + placementId);
        if (rewardVideo != null) {
            // Only bidding type 1 reports a bid price, built from the network eCPM at preload
            // time.
            if (getBiddingType() == 1) {
                callLoadBiddingSuccess(new BidPrice(rewardVideo.getEcpm()));
            }
        }
    }

    /**
     * The network's reward flag is passed through, so a rewarded callback carrying false still
     * reaches the base class.
     */
    @Override
    public void onRewardAdRewarded(SGVivaRewardInfo sgVivaRewardInfo, String placementId) {
        callVideoAdReward(sgVivaRewardInfo.isReward());
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> hashMap, Map<String, Object> infos) {
        try {
            // Show goes ahead only when an ad exists and the network reports it ready; otherwise a
            // play error with the adapter-play code is reported instead of throwing.
            if (rewardVideo != null && rewardVideo.isReady()) {
                if (getBiddingType() == 1) {
                    try {
                        // eCpm must be a numeric String: a missing value skips the call, a bad one
                        // is printed and ignored so the show still proceeds, and for example "150"
                        // sets a bid eCPM of 150.
                        String ecpmStr = (String) infos.get("eCpm");
                        if (ecpmStr != null) {
                            rewardVideo.setBidEcpm(Integer.parseInt(ecpmStr));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rewardVideo.show(hashMap);
            } else {
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),"rewardVideoAd is not ready"));
            }
        }catch (Throwable e) {
            // Failures thrown by show itself also become play errors.
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),e.getMessage()));
        }
    }
}
