/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): the loads and their callbacks (StandInLoadManager does them). */
package com.kwad.sdk.api;

import java.util.List;

public interface KsLoadManager {
    String getBidRequestTokenV2(KsScene scene);
    /**
     * Loads here never reach a network: StandInLoadManager answers later on the main looper with
     * placeholder ads, or with error 40001 before KsAdSDK.init and 40003 for a position id below
     * one, where the Kuaishou SDK requests its servers.
     */
    void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener);
    void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener);
    void loadInterstitialAd(KsScene scene, InterstitialAdListener listener);
    void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener);
    void loadNativeAd(KsScene scene, NativeAdListener listener);
    void loadConfigFeedAd(KsScene scene, FeedAdListener listener);
    void loadDrawAd(KsScene scene, DrawAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
        void onRewardVideoResult(List<KsRewardVideoAd> ads);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String msg);
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);
    }

    interface InterstitialAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    interface NativeAdListener {
        void onError(int code, String msg);
        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    interface FeedAdListener {
        void onError(int code, String msg);
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    interface DrawAdListener {
        void onError(int code, String msg);
        void onDrawAdLoad(List<KsDrawAd> ads);
    }
}
