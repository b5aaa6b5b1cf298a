/*
 * Custom reward adapter that turns a load request into one of three reward video flows chosen by
 * getBiddingType. Type 1 first runs a bid through BidManager and then loads with the returned
 * token. Type 0 loads with the string from getHbResponseStr, and any other type loads a plain
 * reward video. loadReward builds the wrapper, attaches callbacks that map handler events to the
 * base class's call methods, and starts the load. The wrapper, the bid response and the completion
 * flag are fields shared with showAd, isReady, destroyAd and notifyBiddingResult.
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
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class MintegralRewardVideoAdapter extends TBVivaCustomRewardAdapter {
    /**
     * Set only when a type 1 bid succeeds and never cleared here; notifyBiddingResult needs it to
     * send any notice.
     */
    private BidResponsed mBidResponse;
    private Context mContext;
    private MintegralRewardAd mintegralRewardAd;
    /**
     * Becomes true once onVideoComplete fires. It is cleared on each load, after each show attempt
     * and by destroyAd, and onAdClose reads it to decide whether to report a reward.
     */
    private boolean isVideoComplete;

    /**
     * Keeps the activity as context and clears the completion flag, then needs non-empty
     * placementId and unitId Strings in userParams; if either is empty the load fails at once. A
     * null userParams or a non-String value throws, and the catch reports that as a load failure.
     */
    @Override
    public void loadAd(Activity activity, Map<String, Object> extraInfo, Map<String, Object> userParams) {
        try {
            this.mContext = activity;
            this.isVideoComplete = false;
            String placementId = (String) userParams.get("placementId");
            String unitId = (String) userParams.get("unitId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);
            if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(unitId)) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "placementId or unitId is null"));
            } else if (getBiddingType() == 1) {
                loadAdPrice(unitId, placementId, userParams);
            } else {
                loadReward(unitId, placementId, userParams, null);
            }
        } catch (Throwable th) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), th.getMessage()));
        }
    }

    /**
     * Requests a bid whose outcome arrives through the listener; on success the price and currency
     * reach callLoadBiddingSuccess before loadReward runs, so the base class sees the bid result
     * ahead of any load callback from the new wrapper.
     */
    private void loadAdPrice(String placementId, String unitId, Map<String, Object> userParams) {
        BidManager bidManager = new BidManager(placementId, unitId);
        bidManager.setBidListener(new BidListennning() {
            public void onFailed(String msg) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onFailed:" + msg);
                // A failed bid ends the load here with no ad requested; the message gets the
                // unitId appended.
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), msg + " unitId " + unitId));
            }

            public void onSuccessed(BidResponsed bidResponsed) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onSuccess");
                mBidResponse = bidResponsed;
                String bidToken = bidResponsed.getBidToken();
                String price = bidResponsed.getPrice();
                String cur = bidResponsed.getCur();
                // The price and currency strings from the bid response are passed on unchanged.
                callLoadBiddingSuccess(new BidPrice(price, cur));
                loadReward(placementId, unitId, userParams, bidToken);
            }
        });
        bidManager.bid();
    }

    /**
     * Picks the wrapper by bidding type: type 0 ignores the token argument and uses
     * getHbResponseStr, type 1 uses the bid token passed in, and other types use the plain
     * handler. The listener and mute mode are applied before loadAd, because the wrapper starts
     * loading only on that last call.
     */
    private void loadReward(String placementId, String unitId, Map<String, Object> userParams, String token) {
        int biddingType = getBiddingType();
        if (biddingType == 0) {
            this.mintegralRewardAd = new MintegralRewardBiddingAd(this.mContext, placementId, unitId, getHbResponseStr());
        } else if (biddingType == 1) {
            this.mintegralRewardAd = new MintegralRewardBiddingAd(this.mContext, placementId, unitId, token);
        } else {
            this.mintegralRewardAd = new MintegralRewardVideoAd(this.mContext, placementId, unitId);
        }
        this.mintegralRewardAd.setRewardVideoListener(new RewardVideoListener() {
            // A reward is reported only if onVideoComplete fired, and it carries isCompleteView
            // from the close info; the close is always reported afterwards, so a play without
            // onVideoComplete yields a close with no reward call.
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onAdClose " + rewardInfo.isCompleteView());
                if (isVideoComplete) {
                    callVideoAdReward(rewardInfo.isCompleteView());
                }
                callVideoAdClosed();
            }

            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onShowFail()");
                // Show failures use the play error code, with the unitId appended to the handler's
                // message.
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), errorMsg + " unitId " + unitId));
            }

            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onVideoAdClicked()");
                callVideoAdClick();
            }

            public void onVideoComplete(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onVideoComplete()");
                // Only sets the flag; whether a reward is reported is decided later in onAdClose.
                isVideoComplete = true;
            }

            public void onAdShow(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onAdShow()");
                callVideoAdShow();
            }

            public void onEndcardShow(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onEndcardShow()");
            }

            // Logged only; the adapter reports a successful load on onVideoLoadSuccess below.
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onLoadSuccess()");
            }

            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onVideoLoadSuccess()");
                callLoadSuccess();
            }

            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                SGVivaLog.i(MintegralRewardVideoAdapter.this.getClass().getSimpleName() + " onVideoLoadFail()");
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), errorMsg + " unitId " + unitId));
            }
        });
        // Same mute rule as the interstitials: 1 unless userParams maps autoPlayMuted to the
        // String "0", in which case 2.
        int muted = 1;
        if (userParams != null) {
            Object autoPlayMuted = userParams.get("autoPlayMuted");
            if (autoPlayMuted != null && autoPlayMuted.equals("0")) {
                muted = 2;
            }
        }
        this.mintegralRewardAd.playVideoMute(muted);
        this.mintegralRewardAd.loadAd(userParams);
    }

    /**
     * Plays only when a wrapper exists and is ready, otherwise it reports a play error. unitMap
     * goes to the wrapper's show, which reads placementId from it, so a null unitMap throws and is
     * caught here as a play error.
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> pid, Map<String, Object> unitMap) {
        try {
            if (this.mintegralRewardAd == null || !this.mintegralRewardAd.isReady()) {
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mintegralRewardAd is not ready"));
            } else {
                this.mintegralRewardAd.show(unitMap);
            }
            // Cleared after every attempt, ready or not, so a completion left over from an earlier
            // play cannot grant a reward.
            this.isVideoComplete = false;
        } catch (Throwable th) {
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), th.getMessage()));
        }
    }

    /**
     * Destroys and drops the wrapper and clears the flag; with no wrapper it does nothing, so a
     * second call has no effect.
     */
    public void destroyAd() {
        if (this.mintegralRewardAd != null) {
            this.mintegralRewardAd.destroy();
            this.mintegralRewardAd = null;
            this.isVideoComplete = false;
        }
    }

    public boolean isReady() {
        if (this.mintegralRewardAd != null) {
            return this.mintegralRewardAd.isReady();
        }
        return false;
    }

    /**
     * Sends a win notice when success is true, and otherwise a loss notice with the
     * not-highest-price code, both on the application context. It does nothing unless a type 1 bid
     * has succeeded and loadAd has set the context.
     */
    public void notifyBiddingResult(boolean success, String reason) {
        if (this.mBidResponse != null && this.mContext != null) {
            if (success) {
                this.mBidResponse.sendWinNotice(this.mContext.getApplicationContext());
            } else {
                this.mBidResponse.sendLossNotice(this.mContext.getApplicationContext(), BidLossCode.bidPriceNotHighest());
            }
        }
    }
}
