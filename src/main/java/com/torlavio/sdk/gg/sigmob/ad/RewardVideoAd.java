/*
 * Loads and plays a rewarded video and reports the outcome to the host through MARSDK.onResult
 * with code 100. It passes "1" when the reward callback fired before close, and "0" on close
 * without reward, on a show attempted while the ad is not ready, or on a load or play error during
 * a show. isReward holds the reward until the close callback consumes it, and videoShowed marks a
 * pending show so an error reports "0" at most once.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardInfo;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;

/**
 * 激励视频
 */
public class RewardVideoAd extends SigmobAdInst {

    private TBVivaReward rewardVideoAd;

    /**
     * Set by onVideoRewarded; cleared when the close callback reports the reward.
     */
    private boolean isReward = false;
    /**
     * True from doShow until close, an error, or a not-ready ad; it guards the failure result so
     * that result is sent once per show.
     */
    private boolean videoShowed = false;

    @Override
    protected void doInit() {
        super.doInit();
        adType = "mar_reward_ad";
    }

    @Override
    protected void doLoad(String adId) {
        super.doLoad(adId);

        TBVivaRewardRequest adRequest = new TBVivaRewardRequest(adId, MARSDK.getInstance().getSDKUserID(), null);
        rewardVideoAd = new TBVivaReward(MARSDK.getInstance().getContext(), adRequest);

        rewardVideoAd.setRewardedAdListener(new TBVivaRewardListener() {
            @Override
            public void onVideoAdLoadSuccess(String s) {
                onLoad(true, s);
                onAdEventCallback("ad_load_success");
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {

                SigMobAdCtrl.Inst().eventReport(3, adInfo);

                onShow(true, null);
                onAdEventCallback("ad_play");

            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                onAdEventCallback("ad_click");
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                // Close hides first, then sends the result, and clears isReward so the next show
                // starts unrewarded.
                hide();

                videoShowed = false;

                if (isReward) {
                    isReward = false;
                    MARSDK.getInstance().onResult(100, "1");
                } else {
                    MARSDK.getInstance().onResult(100, "0");
                }

                onAdEventCallback("ad_hide");
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, TBVivaRewardInfo tbVivaRewardModel) {
                isReward = true;
            }

            @Override
            public void onVideoAdLoadError(TBVivaError tbVivaError, String s) {
                onLoad(false, tbVivaError.toString());
                onAdEventCallback("ad_load_failed");

                // A load error produces a result only while a show is pending, so a plain reload
                // failure does not notify the host.
                if (videoShowed) {
                    videoShowed = false;
                    MARSDK.getInstance().onResult(100, "0");
                }
            }

            @Override
            public void onVideoAdPlayError(TBVivaError tbVivaError, String s) {
                onShow(false, tbVivaError.toString());
                onAdEventCallback("ad_play_failed");
                if (videoShowed) {
                    videoShowed = false;
                    MARSDK.getInstance().onResult(100, "0");
                }
            }
        });
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }

    }

    @Override
    protected void doShow() {
        super.doShow();

        // Set before the readiness check; the else branch clears it and sends "0" itself, because
        // show() is not called there.
        videoShowed = true;

        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
            rewardVideoAd.show(MARSDK.getInstance().getContext(), null);
        } else {
            videoShowed = false;
            onShow(false, null);
            onAdEventCallback("ad_play_failed");
            MARSDK.getInstance().onResult(100, "0");
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
    }
}
