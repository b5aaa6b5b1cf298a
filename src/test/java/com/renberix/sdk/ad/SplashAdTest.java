package com.renberix.sdk.ad;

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
import com.renberix.sdk.splash.TBVivaSplashRequest;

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

/** Splash on channel 9 through SplashAdController, the backend stand-in and the channel-9 network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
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

    private void load(String placementId) {
        SplashAdController.SplashListener listener = (SplashAdController.SplashListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SplashAdController.SplashListener.class}, (p, m, a) -> {
                    args.add(a);
                    calls.add(m.getName() + (a[0] instanceof TBVivaError ? ":" + ((TBVivaError) a[0]).name() : ""));
                    return null;
                });
        new SplashAdController(activity, new TBVivaSplashRequest(placementId, "user-1", null, "Game", "A game", false), listener).load(null);
    }

    @Test
    public void splashLoadsShowsAndCloses() throws Exception {
        load("splash_main");
        runUntil(() -> calls.contains("onSplashClosed"));
        assertEquals("[onSplashAdSuccessLoad, onSplashAdSuccessPresent, onSplashAdClicked, onSplashClosed]", calls.toString());
        Object[] closed = args.get(3);
        assertTrue(String.valueOf(closed[0]), String.valueOf(closed[0]).contains("networkPlacementId=vsplash, ecpm=9"));
        assertEquals(null, closed[1]); // channel 9 has no splash eye
    }

    @Test
    public void networkWithNothingToFillEndsInNoFill() throws Exception {
        load("splash_nofill");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onSplashAdFailToLoad:ERROR_AD_NO_FILL]", calls.toString());
    }
}
