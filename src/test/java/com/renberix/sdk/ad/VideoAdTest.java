package com.renberix.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeRequest;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;
import com.vivasg.sdk.SGVivaAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Reward, interstitial and native on channel 9, through the backend stand-in and the channel-9 network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final List<String> calls = new ArrayList<>();
    private final List<String> firstArgs = new ArrayList<>();
    private MediationBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new MediationBackend().start();
        System.setProperty("adsdk.base.url", backend.baseUrl());
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null); // a new process
        ReflectionHelpers.<Map<?, ?>>getStaticField(TBVivaCustomAdapterProxy.class, "proxies").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaAd.sharedAds().startWithAppId(activity, "app-1");
        runUntil(() -> SdkSettings.getInstance().getStrategyRequestUrl().startsWith(backend.baseUrl()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Lets the main looper run (volley's workers deliver to it) until done, bounded. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A listener that records each call's name (with the error's name for error calls) and first argument. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            firstArgs.add(String.valueOf(a[0]));
            calls.add(m.getName() + (a[0] instanceof TBVivaError ? ":" + ((TBVivaError) a[0]).name() : ""));
            return null;
        }));
    }

    private boolean received(String path) {
        return backend.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    private TBVivaReward reward(String placementId) {
        TBVivaReward reward = new TBVivaReward(activity, new TBVivaRewardRequest(placementId, "user-1", null));
        reward.setRewardedAdListener(recorder(TBVivaRewardListener.class));
        reward.loadAd();
        return reward;
    }

    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        TBVivaReward reward = reward("video_reward");
        runUntil(() -> calls.contains("onVideoAdLoadSuccess"));
        assertTrue(reward.isReady());
        reward.show(activity, null);
        runUntil(() -> calls.contains("onVideoAdClosed") && received("/reward"));
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
        assertEquals(1, FrequencyDao.getInstance().queryByDay("vreward").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the log upload interval
        runUntil(() -> received("/log"));
    }

    @Test
    public void biddingInterstitialLoadsAtStandInPriceShowsAndCloses() throws Exception {
        TBVivaInterstitial inters = new TBVivaInterstitial(activity, new TBVivaInterstitialRequest("video_inters_bid", "user-1", null));
        inters.setInterstitialAdListener(recorder(TBVivaInterstitialListener.class));
        inters.loadAd();
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("ecpm=25")); // the AdInfo at play start
    }

    @Test
    public void nativeLoadsTheRequestedNumberOfAds() throws Exception {
        TBVivaNative ad = new TBVivaNative(activity, new TBVivaNativeRequest("2048005", "user-1", 2, null));
        ad.loadAd(recorder(TBVivaNative.NativeAdLoadListener.class));
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onFeedAdLoad]", calls.toString());
        assertEquals(2, ad.getNativeADDataList().size());
        assertEquals("Ad vgnbanner #2", ad.getNativeADDataList().get(1).getTitle());
    }

    @Test
    public void emptyPlacementIdFails() throws Exception {
        reward("");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onVideoAdLoadError:ERROR_PLACEMENT_ID_IS_EMPTY]", calls.toString());
    }

    @Test
    public void loadWhileLoadingFails() throws Exception {
        reward("video_reward").loadAd();
        runUntil(() -> calls.size() == 2);
        assertEquals("[onVideoAdLoadError:ERROR_AD_LOAD_FAIL_LOADING, onVideoAdLoadSuccess]", calls.toString());
    }

    @Test
    public void networkWithNothingToFillEndsInNoFill() throws Exception {
        reward("video_nofill");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onVideoAdLoadError:ERROR_AD_NO_FILL]", calls.toString());
    }

    @Test
    public void channelInitialisedOnceForTwoLoadsAndToldOfPrivacyChange() throws Exception {
        reward("video_reward");
        reward("video_reward");
        runUntil(() -> calls.size() == 2);
        assertEquals(1, ShadowLog.getLogsForTag("SGVivaLog").stream().filter(l -> l.msg.startsWith("ProxyAdapter initializeADN")).count());
        TBVivaAd.sharedAds().setPersonalizedAdvertisingOn(false);
        assertFalse(SGVivaAds.sharedAds().isPersonalizedAdvertisingOn());
        TBVivaAd.sharedAds().setPersonalizedAdvertisingOn(true);
    }
}
