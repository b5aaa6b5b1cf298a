package com.renberix.vivaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.models.ADStrategy;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Proxy;

/** Reward and interstitial on channel 19 (Kuaishou), through the backend stand-in and the com.kwad stand-in. */
public class VivaksAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("ks_reward");
        // The reward report can arrive after onVideoAdClosed.
        runUntil(() -> !received("/reward").isEmpty());
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkId=19, networkName=ks-reward, networkPlacementId=1900012"));
    }

    /** Client-side bidding: the adapter bids the ad's eCPM (the stand-in's 30 for position 1900030), above the floor of 20. */
    @Test
    public void biddingInterstitialLoadsAtTheAdsEcpmShowsAndCloses() throws Exception {
        playInterstitial("ks_inters_bid");
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkId=19") && firstArgs.get(1).contains("ecpm=30"));
    }

    /** A bidding reward shown with no extras plays with the builder's defaults. */
    @Test
    public void biddingRewardPlaysWithNullExtras() throws Exception {
        VivaksRewardVideoAdapter adapter = new VivaksRewardVideoAdapter();
        // hb and bid_type set to 1 make this a bidding strategy; the other attach arguments are
        // null.
        adapter.attach(null, ADStrategy.fromJson(new JSONObject("{\"hb\":1,\"bid_type\":1}")), null);
        // The proxy records each method invoked on the ad; the extras passed are null.
        adapter.showAd((KsRewardVideoAd) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{KsRewardVideoAd.class}, (p, m, a) -> calls.add(m.getName())), activity, null);
        assertEquals("[showRewardVideoAd]", calls.toString());
    }
}
