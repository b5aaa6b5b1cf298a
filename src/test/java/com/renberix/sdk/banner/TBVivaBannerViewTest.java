package com.renberix.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renberix.sdk.AdTestBase;

import org.junit.Test;

/** A banner on channel 16 (GDT), through BannerAdController, the backend stand-in and the GDT stand-in. */
public class TBVivaBannerViewTest extends AdTestBase {
    @Test
    public void gdtBannerLoadsIntoTheViewAndReportsShownOnceOnScreenThenClicked() throws Exception {
        TBVivaBannerView banner = new TBVivaBannerView(activity);
        banner.setAdListener(recorder(TBVivaBannerListener.class));
        banner.loadAd(new TBVivaBannerRequest("gdt_banner", "user-1", null));
        runUntil(() -> banner.isReady());
        assertEquals("[onAdLoadSuccess]", calls.toString());
        assertEquals("gdt_banner", firstArgs.get(0));
        activity.setContentView(banner);
        runUntil(() -> calls.size() == 2);
        banner.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onAdLoadSuccess, onAdShown, onAdClicked]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("gdt_banner_8"));
        assertTrue(firstArgs.get(2), firstArgs.get(2).contains("gdt_banner_8"));
    }
}
