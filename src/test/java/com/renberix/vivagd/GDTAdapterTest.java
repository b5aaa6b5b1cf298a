package com.renberix.vivagd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import org.junit.Test;

import java.lang.reflect.Proxy;

/** Reward and interstitial on channel 16 (GDT), through the backend stand-in and the GDT stand-in. */
public class GDTAdapterTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("gdt_reward");
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
    }

    /** A client-side bid: GDT's price (the number ending the posId, 25) beats the floor and is the ad's ecpm. */
    @Test
    public void biddingInterstitialLoadsAtGdtPriceShowsAndCloses() throws Exception {
        playInterstitial("gdt_inters_bid");
        // Unlike channel 9, a GDT interstitial reports no onInterstitialAdPlayEnd.
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("ecpm=25"));
    }

    /** GDT's error before onADLoad is a load failure. */
    @Test
    public void emptyGdtPlacementEndsInNoFill() throws Exception {
        reward("gdt_nofill");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onVideoAdLoadError:ERROR_AD_NO_FILL]", calls.toString());
    }

    /** Connected with a render but no container, the ad is rendered (not attached), as on the other channels. */
    @Test
    public void nativeAdRendersWithNoContainer() {
        // Every int method returns 1 and everything else returns null.
        NativeUnifiedADData ad = (NativeUnifiedADData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NativeUnifiedADData.class}, (p, m, a) -> m.getReturnType() == int.class ? 1 : null);
        // Connected with a null container.
        new GDTNativeAdData(ad, null, null, false).connectAdToView(activity, null, new TBVivaNativeRender() {
            public View createView(Context context, int adPatternType) { return new View(context); }
            // Recorded directly into calls, since this render is not a recorder proxy.
            public void renderAdView(View view, TBVivaNativeData data) { calls.add("renderAdView"); }
        });
        assertEquals("[renderAdView]", calls.toString());
    }
}
