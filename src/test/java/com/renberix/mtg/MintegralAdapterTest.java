package com.renberix.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** Reward and interstitial on channel 1 (Mintegral), through the backend stand-in and the Mintegral stand-in. */
public class MintegralAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("mtg_reward");
        runUntil(() -> !received("/reward").isEmpty());
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoRewarded, onVideoAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkPlacementId=mtg_unit_rv"));
    }

    @Test
    public void clientBiddingInterstitialLoadsAtBidPriceShowsAndCloses() throws Exception {
        playInterstitial("mtg_inters_bid");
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
