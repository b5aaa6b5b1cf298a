package com.renberix.vivaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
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

/** Reward and interstitial on channel 19 (Kuaishou), through the backend stand-in and the com.kwad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VivaksAdapterTest {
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
            calls.add(m.getName());
            return null;
        }));
    }

    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        TBVivaReward reward = new TBVivaReward(activity, new TBVivaRewardRequest("ks_reward", "user-1", null));
        reward.setRewardedAdListener(recorder(TBVivaRewardListener.class));
        reward.loadAd();
        runUntil(() -> calls.contains("onVideoAdLoadSuccess"));
        reward.show(activity, null);
        runUntil(() -> calls.contains("onVideoAdClosed") && backend.requests().stream().anyMatch(r -> r.path.equals("/reward")));
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkId=19, networkName=ks-reward, networkPlacementId=1900012"));
    }

    /** Client-side bidding: the adapter bids the ad's eCPM (the stand-in's 30 for position 1900030), above the floor of 20. */
    @Test
    public void biddingInterstitialLoadsAtTheAdsEcpmShowsAndCloses() throws Exception {
        TBVivaInterstitial inters = new TBVivaInterstitial(activity, new TBVivaInterstitialRequest("ks_inters_bid", "user-1", null));
        inters.setInterstitialAdListener(recorder(TBVivaInterstitialListener.class));
        inters.loadAd();
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkId=19") && firstArgs.get(1).contains("ecpm=30"));
    }
}
