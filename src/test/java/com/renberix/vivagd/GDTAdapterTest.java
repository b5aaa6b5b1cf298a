package com.renberix.vivagd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Reward and interstitial on channel 16 (GDT), through the backend stand-in and the GDT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GDTAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private final List<String> firstArgs = new ArrayList<>();
    private MediationBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new MediationBackend().start();
        System.setProperty("adsdk.base.url", backend.baseUrl());
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(TBVivaCustomAdapterProxy.class, "proxies").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaAd.sharedAds().startWithAppId(activity, "app-1");
        runUntil(() -> SdkSettings.getInstance().getStrategyRequestUrl().startsWith(backend.baseUrl()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            firstArgs.add(String.valueOf(a[0]));
            calls.add(m.getName() + (a[0] instanceof TBVivaError ? ":" + ((TBVivaError) a[0]).name() : ""));
            return null;
        }));
    }

    private TBVivaReward reward(String placementId) {
        TBVivaReward reward = new TBVivaReward(activity, new TBVivaRewardRequest(placementId, "user-1", null));
        reward.setRewardedAdListener(recorder(TBVivaRewardListener.class));
        reward.loadAd();
        return reward;
    }

    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        TBVivaReward reward = reward("gdt_reward");
        runUntil(() -> calls.contains("onVideoAdLoadSuccess"));
        assertTrue(reward.isReady());
        reward.show(activity, null);
        runUntil(() -> calls.contains("onVideoAdClosed"));
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
    }

    /** A client-side bid: GDT's price (the number ending the posId, 25) beats the floor and is the ad's ecpm. */
    @Test
    public void biddingInterstitialLoadsAtGdtPriceShowsAndCloses() throws Exception {
        TBVivaInterstitial inters = new TBVivaInterstitial(activity, new TBVivaInterstitialRequest("gdt_inters_bid", "user-1", null));
        inters.setInterstitialAdListener(recorder(TBVivaInterstitialListener.class));
        inters.loadAd();
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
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
}
