/*
 * Runs a splash load through AdTestBase's splash helper and checks the recorded callback names in
 * order. A filled placement loads, presents, is clicked and closes; a placement with nothing to
 * fill ends in a single no-fill error.
 */
package com.renberix.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;

import org.junit.Test;

/** Splash on channel 9 through SplashAdController, the backend stand-in and the channel-9 network stand-in. */
public class SplashAdTest extends AdTestBase {
    @Test
    public void splashLoadsShowsAndCloses() throws Exception {
        splash("splash_main");
        runUntil(() -> calls.contains("onSplashClosed"));
        assertEquals("[onSplashAdSuccessLoad, onSplashAdSuccessPresent, onSplashAdClicked, onSplashClosed]", calls.toString());
        // Index 3 is the close call; its first argument's text names the network placement and its
        // price.
        Object[] closed = args.get(3);
        assertTrue(String.valueOf(closed[0]), String.valueOf(closed[0]).contains("networkPlacementId=vsplash, ecpm=9"));
        assertEquals(null, closed[1]); // channel 9 has no splash eye
    }

    @Test
    public void networkWithNothingToFillEndsInNoFill() throws Exception {
        splash("splash_nofill");
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onSplashAdFailToLoad:ERROR_AD_NO_FILL]", calls.toString());
    }
}
