package com.renberix.vivatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.SplashAdController;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.splash.TBVivaSplashRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Channel 13 (TT) interstitial end to end, and a channel-27 (AdScope) splash source initialised with no adapter bundled. */
@RunWith(RobolectricTestRunner.class)
public class VivattAdScopeAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private final List<String> args = new ArrayList<>();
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

    /** A listener that records each call's name (with the error's name) and first argument (the error's message). */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName() + (a[0] instanceof TBVivaError ? ":" + ((TBVivaError) a[0]).name() : ""));
            args.add(a[0] instanceof TBVivaError ? ((TBVivaError) a[0]).getMessage() : String.valueOf(a[0]));
            return null;
        }));
    }

    @Test
    public void ttInterstitialBidsTtsPriceShowsAndCloses() throws Exception {
        TBVivaInterstitial inters = new TBVivaInterstitial(activity, new TBVivaInterstitialRequest("tt_inters_bid", "user-1", null));
        inters.setInterstitialAdListener(recorder(TBVivaInterstitialListener.class));
        inters.loadAd();
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        assertTrue(inters.isReady());
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        // TT's own price (30, from its media extra) beat the floor of 20 and is what the source won at
        assertTrue(args.get(1), args.get(1).contains("networkPlacementId=tt-inters-30, ecpm=30"));
    }

    @Test
    public void adScopeChannelInitialisedOnceThoughNoAdapterIsBundled() throws Exception {
        new SplashAdController(activity, new TBVivaSplashRequest("adscope_splash", "user-1", null, "Game", "A game", false),
                recorder(SplashAdController.SplashListener.class)).load(null);
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onSplashAdFailToLoad:ERROR_AD_NO_FILL]", calls.toString());
        assertEquals(2, args.get(0).split(String.valueOf(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode()), -1).length - 1);
        assertEquals(1, ShadowLog.getLogsForTag("SGVivaLog").stream().filter(l -> l.msg.equals("AdScopeAdapterProxy initializeADN:bz-app-1")).count());
    }
}
