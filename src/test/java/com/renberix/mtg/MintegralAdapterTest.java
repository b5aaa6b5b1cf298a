package com.renberix.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.reward.TBVivaReward;

import org.json.JSONObject;
import org.junit.Test;

/** Reward and interstitial on channel 1 (Mintegral), through the backend stand-in and the Mintegral stand-in. */
public class MintegralAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        TBVivaReward reward = reward("mtg_reward");
        runUntil(() -> !calls.isEmpty());
        assertTrue(reward.isReady());
        reward.show(activity, null);
        runUntil(() -> calls.contains("onVideoAdClosed") && !received("/reward").isEmpty());
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoRewarded, onVideoAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkPlacementId=mtg_unit_rv"));
    }

    @Test
    public void clientBiddingInterstitialLoadsAtBidPriceShowsAndCloses() throws Exception {
        TBVivaInterstitial inters = interstitial("mtg_inters_bid");
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("ecpm=25")); // the price the bid gave for unit mtg_unit_iv_25
    }

    @Test
    public void serverBiddingSendsBuyerUidTokenAndLoadsFromTheBidResponse() throws Exception {
        reward("mtg_reward_s2s");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onVideoAdLoadSuccess]", calls.toString());
        JSONObject token = new JSONObject(received("/strategy").get(1).body).getJSONArray("header_biddings").getJSONObject(0).getJSONObject("options");
        assertEquals("MAL_16.3.82", token.getString("displaymanagerver"));
        assertTrue(token.getString("buyeruid").length() > 0);
    }
}
