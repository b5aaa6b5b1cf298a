package com.renberix.vivaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;

import org.junit.Test;

/** Reward and interstitial on channel 19 (Kuaishou), through the backend stand-in and the com.kwad stand-in. */
public class VivaksAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("ks_reward");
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
}
