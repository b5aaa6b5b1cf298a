/*
 * Loads and plays a KS reward video ad. loadAd reads the placement id, builds a KsScene with
 * reward callback data and, for bidding type 0, a bid response string, then asks the KS load
 * manager for ads. The first ad returned is kept in ksRewardVideoAd, the only state the class
 * holds; isReady, notifyBiddingResult and showAd all act on it, so they do nothing useful until a
 * load callback has stored an ad. showAd attaches a listener that forwards playback events to the
 * base class's call methods, then hands off to the three-argument showAd, which builds the play
 * config and starts playback.
 */
package com.renberix.vivaks;

import android.app.Activity;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivaksRewardVideoAdapter extends TBVivaCustomRewardAdapter {
    /**
     * Set by either load callback and cleared only by destroyAd; every other method null-checks it
     * first.
     */
    private KsRewardVideoAd ksRewardVideoAd;

    @Override
    public void destroyAd() {
        if (ksRewardVideoAd != null) {
            ksRewardVideoAd = null;
        }
    }

    @Override
    public boolean isReady() {
        try {
            // Any Throwable from the SDK query is logged and reported as not ready.
            if (ksRewardVideoAd != null) return ksRewardVideoAd.isAdEnable();
        } catch (Throwable throwable) {
            SGVivaLog.e("ks isReady fail:", throwable);
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> tbVivaExtra) {
        try {
            // placementId must be present and a String; a missing key makes endsWith throw a
            // NullPointerException, which the outer catch reports through callLoadFail.
            String adKey = (String) tbVivaExtra.get("placementId");

            // 修复PlacementId非长整型异常
            if (adKey.endsWith("L") || adKey.endsWith("l")) {
                // Only one trailing character is removed, e.g. "123456L" becomes "123456" so
                // Long.parseLong accepts it.
                adKey = adKey.substring(0, adKey.length() - 1);
            }

            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + adKey);

            // A non-numeric id throws NumberFormatException here, which ends as a load failure.
            KsScene.Builder builder = new KsScene.Builder(Long.parseLong(adKey));

            // Failures while building the callback data are printed and ignored, so the load still
            // goes ahead without it.
            try {
                Map<String, String> extData = new HashMap<>();
                extData.put("thirdUserId", getUserId());
                // localExtras is sent as one JSON string under "extraData". thirdUserId is always
                // added.
                if (null != localExtras) {
                    String json = JSONSerializer.Serialize(localExtras);
                    SGVivaLog.i(getClass().getSimpleName() + " json " + json);
                    extData.put("extraData", json);
                }
                builder.rewardCallbackExtraData(extData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Type 0 passes the getHbResponseStr value into the scene; type 1 instead reports the
            // ad's eCPM after loading.
            if (getBiddingType() == 0) {
                builder.setBidResponseV2(getHbResponseStr());
            }

            KsScene scene = builder.build();

            // A final copy is needed because adKey is reassigned above and the anonymous listener
            // can only capture effectively final locals.
            final String finalCodeId = adKey;
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onError:" + code + ":" + msg);
                    callLoadFail(new TBVivaAdapterError(code, msg));
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                    SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onRewardVideoAdLoad");
                    // A null or empty list counts as a load failure; otherwise only the first ad
                    // is kept and success is signalled.
                    if (adList == null || adList.size() <= 0) {
                        callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adList is null for codeId " + finalCodeId));
                        return;
                    }
                    ksRewardVideoAd = adList.get(0);
                    callLoadSuccess();
                }

                @Override
                public void onRewardVideoResult(List<KsRewardVideoAd> adList) {
                    SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getSimpleName() + " onRewardVideoResult()");
                    // An empty result leaves any previously stored ad in place. For bidding type 1
                    // the stored ad's eCPM is reported as the bid, e.g. 150 becomes
                    // BidPrice("150").
                    if (adList != null && adList.size() > 0) {
                        ksRewardVideoAd = adList.get(0);
                    }
                    if (ksRewardVideoAd != null && getBiddingType() == 1) {
                        int price = ksRewardVideoAd.getECPM();
                        callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
                    }
                }
            });
        } catch (Throwable throwable) {
            // Every setup failure, including a bad placementId, ends here as a load failure
            // carrying the throwable's message.
            SGVivaLog.e("ks loadAd fail:", throwable);
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean winner, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult " + winner + ":" + price);
        // Only a loss is reported back to the SDK; a win makes no call. A non-numeric price leaves
        // the win eCPM unset, but the report is still sent with code 2.
        if (ksRewardVideoAd != null && !winner) {
            AdExposureFailedReason reason = new AdExposureFailedReason();
            try {
                reason.setWinEcpm(Integer.parseInt(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ksRewardVideoAd.reportAdExposureFailed(2, reason);
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> customParams, Map<String, Object> tbVivaExtra) {
        try {
            // The ad must be loaded and still enabled; otherwise a play error is raised and
            // nothing is shown.
            if (ksRewardVideoAd != null && ksRewardVideoAd.isAdEnable()) {
                // The listener is attached before playback starts and maps SDK events onto the
                // base class: start to show, end to play complete, verify to reward, dismiss to
                // closed, skip to skipped.
                ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onAdClicked");
                        callVideoAdClick();
                    }

                    @Override
                    public void onExtraRewardVerify(int extraRewardType) {
                        // The extra-reward and step callbacks are only logged; the reward is
                        // granted by onRewardVerify alone.
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onExtraRewardVerify");
                    }

                    @Override
                    public void onPageDismiss() {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onPageDismiss");
                        callVideoAdClosed();
                    }

                    //激励视频的奖励步骤回调
                    @Override
                    public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onRewardStepVerify");
                    }

                    //奖励的验证回调
                    @Override
                    public void onRewardVerify() {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onRewardVerify");
                        callVideoAdReward(true);
                    }

                    //播放结束的回调
                    @Override
                    public void onVideoPlayEnd() {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onVideoPlayEnd");
                        callVideoAdPlayComplete();
                    }

                    //广告播放的错误回调
                    @Override
                    public void onVideoPlayError(int what, int extra) {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onVideoPlayError:" + what + ":" + extra);
                        // The SDK's what value becomes the error code and extra becomes the
                        // message text.
                        callVideoAdPlayError(new TBVivaAdapterError(what, String.valueOf(extra)));
                    }

                    //视频开始播放的回调
                    @Override
                    public void onVideoPlayStart() {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onVideoPlayStart");
                        callVideoAdShow();
                    }

                    //视频跳过的回调
                    @Override
                    public void onVideoSkipToEnd(long skipTime) {
                        SGVivaLog.i(VivaksRewardVideoAdapter.this.getClass().getName() + " onVideoSkipToEnd");
                        callVideoAdSkipped();
                    }
                });

                showAd(ksRewardVideoAd, activity, tbVivaExtra);
            } else {
                callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));
            }
        } catch (Throwable throwable) {
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), throwable.getMessage()));
        }
    }

    /**
     * Catches its own failures, so callers get a play error rather than an exception.
     */
    public void showAd(KsRewardVideoAd rewardVideoAd, Activity activity, Map<String, Object> tbVivaExtra) {
        try {
            KsVideoPlayConfig.Builder configBuilder = new KsVideoPlayConfig.Builder();
            // When tbVivaExtra is null, neither orientation nor sound is set and the builder
            // defaults apply.
            if (null != tbVivaExtra) {
                Object playDirection = tbVivaExtra.get("playDirection");
                if (playDirection != null && playDirection.equals("1")) {
                    configBuilder.showLandscape(true);
                }
                Object autoPlayMuted = tbVivaExtra.get("autoPlayMuted");
                // Values are compared as strings: autoPlayMuted "0" turns sound on, and any other
                // value or absence mutes it.
                if (autoPlayMuted != null && autoPlayMuted.equals("0")) {
                    configBuilder.videoSoundEnable(true);
                } else {
                    configBuilder.videoSoundEnable(false);
                }
            }
            // 设置竞价成功最高出价
            if (getBiddingType() != -1 && tbVivaExtra != null) {
                Object bidEcpm = tbVivaExtra.get("eCpm");
                if (bidEcpm != null) {
                    rewardVideoAd.setBidEcpm(Integer.parseInt((String) bidEcpm));
                }
            }

            rewardVideoAd.showRewardVideoAd(activity, configBuilder.build());
        } catch (Throwable throwable) {
            SGVivaLog.e("ks showAd fail:", throwable);
            callVideoAdPlayError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), throwable.getMessage()));
        }
    }
}
