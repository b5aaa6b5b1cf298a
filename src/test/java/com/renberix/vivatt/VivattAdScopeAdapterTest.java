package com.renberix.vivatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.TBVivaError;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Channel 13 (TT) interstitial end to end, and a channel-27 (AdScope) splash source initialised with no adapter bundled. */
public class VivattAdScopeAdapterTest extends AdTestBase {
    @Test
    public void ttInterstitialBidsTtsPriceShowsAndCloses() throws Exception {
        playInterstitial("tt_inters_bid");
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        // TT's own price (30, from its media extra) beat the floor of 20 and is what the source won at
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("networkPlacementId=tt-inters-30, ecpm=30"));
    }

    @Test
    public void adScopeChannelInitialisedOnceThoughNoAdapterIsBundled() throws Exception {
        splash("adscope_splash");
        runUntil(() -> !calls.isEmpty());
        // With no adapter for channel 27, its sources fail, and the placement ends in no fill.
        assertEquals("[onSplashAdFailToLoad:ERROR_AD_NO_FILL]", calls.toString());
        // Counts how often the not-found-adapter code appears in the message: once per source. The
        // -1 limit keeps a trailing empty part, so pieces minus one is the count.
        assertEquals(2, firstArgs.get(0).split(String.valueOf(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode()), -1).length - 1);
        // The channel is still initialised, and only once for both sources.
        assertEquals(1, ShadowLog.getLogsForTag("SGVivaLog").stream().filter(l -> l.msg.equals("AdScopeAdapterProxy initializeADN:bz-app-1")).count());
    }
}
