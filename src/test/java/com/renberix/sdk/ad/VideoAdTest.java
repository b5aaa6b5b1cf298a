/*
 * Drives reward, interstitial and native loads through AdTestBase's helpers and the local backend,
 * and checks the ordered callback names the recording listeners collect. Besides the full
 * load-show-close paths, it covers the SDK's load errors: an empty placement id, a second load
 * while one is running, and a network with no fill. The last test counts initialisation log lines
 * to show the channel is set up once for two loads, then checks that the privacy switch reaches
 * SGVivaAds.
 */
package com.renberix.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeRequest;
import com.vivasg.sdk.SGVivaAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Reward, interstitial and native on channel 9, through the backend stand-in and the channel-9 network stand-in. */
public class VideoAdTest extends AdTestBase {
    @Test
    public void rewardLoadsShowsRewardsAndCloses() throws Exception {
        playReward("video_reward");
        // The /reward report may arrive after the close callback, so the test waits for it on its
        // own.
        runUntil(() -> !received("/reward").isEmpty());
        assertEquals("[onVideoAdLoadSuccess, onVideoAdPlayStart, onVideoAdClicked, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed]", calls.toString());
        // One frequency record for the network placement vreward means the show was counted once
        // for the day.
        assertEquals(1, FrequencyDao.getInstance().queryByDay("vreward").size());
    }

    @Test
    public void biddingInterstitialLoadsAtStandInPriceShowsAndCloses() throws Exception {
        playInterstitial("video_inters_bid");
        assertEquals("[onInterstitialAdLoadSuccess, onInterstitialAdPlayStart, onInterstitialAdClicked, onInterstitialAdPlayEnd, onInterstitialAdClosed]", calls.toString());
        // Index 1 is the play-start call, whose argument is the AdInfo text with the bid price.
        assertTrue(firstArgs.get(1), firstArgs.get(1).contains("ecpm=25")); // the AdInfo at play start
    }

    @Test
    public void nativeLoadsTheRequestedNumberOfAds() throws Exception {
        TBVivaNative ad = new TBVivaNative(activity, new TBVivaNativeRequest("2048005", "user-1", 2, null));
        ad.loadAd(recorder(TBVivaNative.NativeAdLoadListener.class));
        runUntil(() -> !calls.isEmpty());
        assertEquals("[onFeedAdLoad]", calls.toString());
        // The size matches the count of 2 passed in TBVivaNativeRequest, and the second ad's title
        // ends in #2.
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
        // reward() has already called loadAd once; this second call, made while the first is
        // running, fails at once, so its error is recorded before the first load's success.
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
        // Restores the setting to on after the check.
        TBVivaAd.sharedAds().setPersonalizedAdvertisingOn(true);
    }
}
