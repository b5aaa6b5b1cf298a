/*
 * Tests a channel-16 banner in two ways. Through TBVivaBannerView, a load, a show once the view is
 * attached to the activity and a click must be reported in that order. Through BannerAdController
 * directly, two failure timings are checked. With the volley queue stopped, the strategy answer
 * never comes, so a refresh request runs into the load timeout. Destroying the controller while
 * its strategy request is out must leave it with no loaded ad after the answer lands.
 */
package com.renberix.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.egrows.sdk.sdk.common.network.Networking;
import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.ad.BannerAdController;
import com.renberix.sdk.bidding.StrategyRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** A banner on channel 16 (GDT), through BannerAdController, the backend stand-in and the GDT stand-in. */
public class TBVivaBannerViewTest extends AdTestBase {
    @Test
    public void gdtBannerLoadsIntoTheViewAndReportsShownOnceOnScreenThenClicked() throws Exception {
        TBVivaBannerView banner = new TBVivaBannerView(activity);
        banner.setAdListener(recorder(TBVivaBannerListener.class));
        banner.loadAd(new TBVivaBannerRequest("gdt_banner", "user-1", null));
        runUntil(() -> banner.isReady());
        assertEquals("[onAdLoadSuccess]", calls.toString());
        // The load success carries the placement id as its first argument.
        assertEquals("gdt_banner", firstArgs.get(0));
        // Attaching the banner to the activity's content puts it on screen, which is what brings
        // the onAdShown call.
        activity.setContentView(banner);
        runUntil(() -> calls.size() == 2);
        // The banner's first child is the view the network put in; a click on it must reach the
        // listener as onAdClicked.
        banner.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onAdLoadSuccess, onAdShown, onAdClicked]", calls.toString());
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("gdt_banner_8"));
        assertTrue(firstArgs.get(2), firstArgs.get(2).contains("gdt_banner_8"));
    }

    @Test
    public void loadTimeoutDuringARefreshIsReportedAsRefreshFail() throws Exception {
        TBVivaBannerRequest request = new TBVivaBannerRequest("gdt_banner", "user-1", null);
        // As a refresh request, a failure comes back as onAdAutoRefreshFail instead of a load
        // error.
        request.setRefreshRequest(true);
        BannerAdController controller = new BannerAdController(activity, request, recorder(BannerAdController.AdListener.class), null);
        Networking.getRequestQueue().stop(); // the strategy answer does not come in time
        try {
            controller.loadAd(request);
            // Advancing the looper clock by 45 seconds lets the load timeout fire, since no
            // strategy answer can come in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        } finally {
            // Restarting the queue in finally lets later requests go out even if the load throws.
            Networking.getRequestQueue().start();
        }
        assertEquals("[onAdAutoRefreshFail:ERROR_LOAD_AD_TIME_OUT]", calls.toString());
    }

    @Test
    public void destroyWhileTheStrategyRequestIsOutLoadsNothing() throws Exception {
        TBVivaBannerRequest request = new TBVivaBannerRequest("gdt_banner", "user-1", null);
        BannerAdController controller = new BannerAdController(activity, request, recorder(BannerAdController.AdListener.class), null);
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestFinishedListener<JSONObject> l = r -> {
            if (r instanceof StrategyRequest) finished.incrementAndGet();
        };
        Networking.getRequestQueue().addRequestFinishedListener(l);
        controller.loadAd(request);
        controller.destroy();
        // The listener counts only StrategyRequest finishes, so this waits until the destroyed
        // controller's strategy answer has come back.
        runUntil(() -> finished.get() == 1);
        Networking.getRequestQueue().removeRequestFinishedListener(l);
        // Runs whatever that answer posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isReady());
    }
}
