package com.renberix.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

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

/** A banner on channel 16 (GDT), through BannerAdController, the backend stand-in and the GDT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TBVivaBannerViewTest {
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void gdtBannerLoadsIntoTheViewAndReportsShownOnceOnScreenThenClicked() throws Exception {
        MediationBackend backend = new MediationBackend().start();
        System.setProperty("adsdk.base.url", backend.baseUrl());
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(TBVivaCustomAdapterProxy.class, "proxies").clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaAd.sharedAds().startWithAppId(activity, "app-1");
        runUntil(() -> SdkSettings.getInstance().getStrategyRequestUrl().startsWith(backend.baseUrl()));
        List<String> calls = new ArrayList<>();
        TBVivaBannerView banner = new TBVivaBannerView(activity);
        banner.setAdListener((TBVivaBannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TBVivaBannerListener.class}, (p, m, a) -> calls.add(m.getName() + ":" + a[0])));
        banner.loadAd(new TBVivaBannerRequest("gdt_banner", "user-1", null));
        runUntil(() -> banner.isReady());
        assertEquals("[onAdLoadSuccess:gdt_banner]", calls.toString());
        activity.setContentView(banner);
        runUntil(() -> calls.size() == 2);
        banner.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("onAdShown:") && calls.get(1).contains("gdt_banner_8"));
        assertTrue(calls.get(2), calls.get(2).startsWith("onAdClicked:") && calls.get(2).contains("gdt_banner_8"));
        backend.stop();
    }
}
