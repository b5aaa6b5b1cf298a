/*
 * Adapts the SDK's RewardVideoAD to the TBVivaCustomRewardAdapter contract by translating SDK
 * listener events into the base class's call* notifications. loadAd resets per-ad state, reads
 * options from serverExtras, builds the ad for the current bidding type, attaches server-side
 * verification data and starts loading; onADLoad then marks the ad ready and reports the bid price
 * and load success. showAd checks readiness, expiry and prior display before calling showAD. The
 * onCreate and onDestroy hooks count the SDK's ad activities, so that the close can also be
 * reported when the last one is destroyed after a show.
 */
package com.renberix.vivagd;

import android.app.Activity;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.ADActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class GDTRewardVideoAdapter extends TBVivaCustomRewardAdapter {
    private RewardVideoAD rewardVideoAD;
    /**
     * Set by onADShow and cleared by loadAd; onDestroy reports a close only while this is true.
     */
    private boolean mIsShown = false;
    /**
     * Set in onADLoad and cleared by loadAd and destroyAd; besides gating isReady and showAd, it
     * decides whether onError reports a play error or a load failure.
     */
    private boolean isReady = false;
    /**
     * Incremented in onCreate and decremented in onDestroy, counting only ADActivity instances
     * whose class name starts with com.qq.e.ads.
     */
    private int adActivityCount = 0;
    /**
     * Read in onADLoad, which may run after loadAd returns, so it is kept as a field instead of a
     * local.
     */
    private boolean showDownloadDialog = false;

    public GDTRewardVideoAdapter() {

    }


    @Override
    public void destroyAd() {
        // Dropping the reference and clearing isReady makes isReady() false and makes showAd
        // report a play error until the next loadAd.
        if (rewardVideoAD != null) {
            rewardVideoAD = null;
            isReady = false;
        }
    }

    @Override
    public boolean isReady() {
        try {
            // Checks run left to right, so the null test guards the SDK calls; any Throwable from
            // the SDK is logged and treated as not ready.
            return rewardVideoAD != null && isReady && rewardVideoAD.isValid() && !rewardVideoAD.hasShown();
        } catch (Throwable e) {
            SGVivaLog.e("GDT isReady error", e);
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> customParams, Map<String, Object> serverExtras) {
        try {
            // Resetting both flags first keeps a second load from inheriting the shown or ready
            // state of the previous ad.
            mIsShown = false;
            isReady = false;
            boolean autoPlayMuted = false;
            showDownloadDialog = false;
            if (serverExtras != null) {
                Object showDownloadDialog_ = serverExtras.get("showDownloadDialog");
                // equals is called on the map value, so only a String "1" turns the dialog on; an
                // Integer 1 or any other value leaves it off.
                if (showDownloadDialog_ != null && showDownloadDialog_.equals("1")) {
                    showDownloadDialog = true;
                }

                Object autoPlayMuted_ = serverExtras.get("autoPlayMuted");
                // Only a String "0" sets this local to true; it is passed to both RewardVideoAD
                // constructors below.
                if (autoPlayMuted_ != null && autoPlayMuted_.equals("0")) {
                    autoPlayMuted = true;
                }

            }

            String mPlacementId = (String) serverExtras.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + mPlacementId);

            RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onADLoad()");
                    // Set before the bid and success callbacks so that anything they trigger
                    // already sees the ad as ready.
                    isReady = true;
                    //下载确认弹窗
                    if (rewardVideoAD != null && showDownloadDialog) {
                        rewardVideoAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                    //竞价成功
                    if (rewardVideoAD != null && getBiddingType() == 1) {
                        int ecpm = rewardVideoAD.getECPM();
                        callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
                    }

                    //加载成功
                    callLoadSuccess();
                }

                @Override
                public void onVideoCached() {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onVideoCached()");
                }

                @Override
                public void onADShow() {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onADShow()");
                    mIsShown = true;
                }

                @Override
                public void onADExpose() {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onADExpose()");
                    callVideoAdShow();

                }

                @Override
                public void onReward(Map<String, Object> info) { // 获得激励后的回调
                    callVideoAdReward(true);
                }

                @Override
                public void onADClick() {
                    callVideoAdClick();
                }

                @Override
                public void onVideoComplete() {
                    callVideoAdPlayComplete();
                }

                @Override
                public void onADClose() {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onADClose()");
                    callVideoAdClosed();
                }

                @Override
                public void onError(AdError adError) {
                    SGVivaLog.i(GDTRewardVideoAdapter.this.getClass().getSimpleName() + " onError " + adError.getErrorCode() + ":" + adError.getErrorMsg());
                    TBVivaAdapterError mVivaError = new TBVivaAdapterError(adError.getErrorCode(),
                            GDTAdapterProxy.getDetailCode(adError.getErrorMsg()), adError.getErrorMsg());

                    // After onADLoad has set isReady, an SDK error is treated as a playback
                    // failure; before it, as a load failure.
                    if (isReady) {
                        callVideoAdPlayError(mVivaError);
                    } else {
                        callLoadFail(mVivaError);
                    }
                }
            };

            // Bidding type 0 hands the SDK the string from getHbResponseStr; every other type uses
            // the constructor without it.
            if (getBiddingType() == 0) {
                rewardVideoAD = new RewardVideoAD(activity, mPlacementId, rewardVideoADListener, autoPlayMuted, getHbResponseStr());
            } else {
                rewardVideoAD = new RewardVideoAD(activity, mPlacementId, rewardVideoADListener, autoPlayMuted);
            }


            // Failures while building verification options are only printed, so the ad still loads
            // without them.
            try {
                ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                builder.setUserId(getUserId());
                if(customParams != null){
                    // customParams is serialized to JSON and passed to the SDK as the custom data
                    // alongside the user id.
                    String json = JSONSerializer.Serialize(customParams);
                    SGVivaLog.i(getClass().getSimpleName() + " json " + json);
                    builder.setCustomData(json);
                }
                ServerSideVerificationOptions options = builder.build();
                rewardVideoAD.setServerSideVerificationOptions(options);
            }catch (Exception e){
                e.printStackTrace();
            }

            // 开始广告的加载
            rewardVideoAD.loadAD();
        } catch (Throwable throwable) {
            SGVivaLog.i(getClass().getSimpleName() + " catch throwable " + throwable);
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage()));
        }
    }

    /**
     * 透传广告竞价结果
     */
    @Override
    public void notifyBiddingResult(boolean isWin, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWin + ":" + price);
        Map<String, Object> map = new HashMap<>();
        // With no loaded ad nothing is sent; the map is only filled once an ad exists.
        if (rewardVideoAD != null) {
            if (isWin) {
                //竞价胜利
                map.put("expectCostPrice", price);
                rewardVideoAD.sendWinNotification(map);
            } else {
                //竞价失败
                map.put("winPrice", price);
                // A loss sends the other bid as winPrice together with the fixed values 1 and 2
                // under lossReason and adnId.
                map.put("lossReason", 1);
                map.put("adnId", 2);
                rewardVideoAD.sendLossNotification(map);
            }
        }
    }
    @Override
    public void onCreate(Activity activity) {
        SGVivaLog.e(getClass().getSimpleName() + " GDT onCreate activity:" + activity.getClass().getName());
        String name = activity.getClass().getName();
        // Only activities that are ADActivity instances from the com.qq.e.ads package are counted,
        // so other activities of the app do not affect the close detection.
        if (activity instanceof ADActivity && name.startsWith("com.qq.e.ads") ) {
            adActivityCount++;
            SGVivaLog.e(getClass().getSimpleName() + "GDT onCreate activity:" + activity.getClass().getSimpleName() + "-" + adActivityCount);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
        SGVivaLog.e(getClass().getSimpleName() + " GDT onDestroy activity:" + activity.getClass().getName());
        String name = activity.getClass().getName();
        if (activity instanceof ADActivity && name.startsWith("com.qq.e.ads")) {
            adActivityCount--;
            SGVivaLog.e(getClass().getSimpleName() + " GDT onDestroy activity:" + activity.getClass().getSimpleName() + "-" + adActivityCount);
            //关闭了
            if (adActivityCount == 0 && mIsShown) {
                callVideoAdClosed();
                adActivityCount=0;
            }
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> params, Map<String, Object> serverExtras) {
        try {
            TBVivaAdapterError playError = null;

            // Order of checks: not loaded, already shown, expired; only an ad passing all three is
            // shown, and showAD returns early so no error is sent.
            if (isReady && rewardVideoAD != null) {
                if (rewardVideoAD.hasShown()) {
                    playError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "此条广告已经展示过，请再次请求广告后进行广告展示！");
                } else if (!rewardVideoAD.isValid()) {
                    playError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "激励视频广告已过期，请再次请求广告后进行广告展示！");
                } else {
                    if((getBiddingType() == 0
                            || getBiddingType() == 1)){
                        try {
                            // For bidding types 0 and 1, a String eCpm such as "120" is parsed and
                            // set as the bid ECPM; a value that fails to parse or cast is printed
                            // and the ad is still shown.
                            Object eCpm = serverExtras.get("eCpm");
                            if(eCpm != null){
                                rewardVideoAD.setBidECPM(Integer.parseInt((String)eCpm));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    rewardVideoAD.showAD();
                    return;
                }
            } else {
               playError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "rewardVideoAD is not isReady or is null");
            }
            // Reached only when one of the checks above set playError.
            callVideoAdPlayError(playError);
        } catch (Throwable throwable) {
            TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), throwable.getMessage());
            callVideoAdPlayError(error);
        }
    }
}
