/*
 * Each test drives one ad path of the adapter through helpers of AdTestBase. It then checks either
 * the recorded callback names in order or what the adapter sent to the backend. The last two tests
 * build adapter classes directly against the ad SDK's classes. The final one reaches a private
 * method through Robolectric's ReflectionHelpers.
 */
package com.renberix.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.renberix.sdk.AdTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reward and interstitial on channel 1 (Mintegral), through the backend stand-in and the Mintegral stand-in. */
public class MintegralAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("mtg_reward");
        // The call list is checked only once a /reward request has been recorded.
        runUntil(() -> !received("/reward").isEmpty());
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoRewarded, onVideoAdClosed]", calls.toString());
        // The second entry of firstArgs must carry mtg_unit_rv as networkPlacementId; that string
        // is also the assertion's failure message.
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
        // Only a load is expected, so the test waits just for the first callback.
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onVideoAdLoadSuccess]", calls.toString());
        // The second /strategy request carries the bid token under header_biddings[0].options; the
        // version must match exactly, and buyeruid only has to be non-empty.
        JSONObject token = new JSONObject(received("/strategy").get(1).body).getJSONArray("header_biddings").getJSONObject(0).getJSONObject("options");
        assertEquals("MAL_16.3.82", token.getString("displaymanagerver"));
        assertTrue(token.getString("buyeruid").length() > 0);
    }

    @Test
    public void imageInterstitialIsNotReadyAfterItCloses() throws Exception {
        MBridgeSDKFactory.getMBridgeSDK().init(Map.of("appId", "mtg-app-1", "appKey", "mtg-key-1"), activity);
        // The proxy records only method names.
        MintegralInterstitialImage image = new MintegralInterstitialImage(activity, (MintegralInterstitialAd.AdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MintegralInterstitialAd.AdListener.class}, (p, m, a) -> calls.add(m.getName())));
        image.loadAd("mtg_pl_iv", "mtg_unit_iv", null);
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        image.showAd(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClose"));
        assertFalse(image.isReady());
    }

    @Test
    public void nativeExpressShowCloseOneShowsTheCloseButton() {
        List<MBMultiStateEnum> states = new ArrayList<>();
        // Overriding setCloseButtonState captures each state the adapter sets.
        MBNativeAdvancedHandler handler = new MBNativeAdvancedHandler(activity, "mtg_pl_nx", "mtg_unit_nx") {
            @Override
            public void setCloseButtonState(MBMultiStateEnum state) { states.add(state); }
        };
        // Calls the private setVideoOption by reflection with showClose "1"; the list must then
        // hold exactly one state, positive.
        ReflectionHelpers.callInstanceMethod(new MintegralNativeExpressAd(activity, null, null), "setVideoOption",
                ClassParameter.from(MBNativeAdvancedHandler.class, handler), ClassParameter.from(Map.class, Map.of("showClose", "1")));
        assertEquals("[positive]", states.toString());
    }
}
