/*
 * Checks what AdTestBase's start leaves behind. The first request the backend records is the
 * config fetch, with appId and sdkVersion in its query. After it, the settings point the strategy
 * and log URLs at the backend, a refresh is scheduled on the main looper, and the config is
 * written to storage. A second start with the backend stopped and the settings singleton cleared
 * must still find those URLs. A start with an empty app id sends a second fetch, and the log URL
 * then carries the empty id in its query.
 */
package com.renberix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.RequestQueue;
import com.egrows.sdk.sdk.common.network.Networking;
import com.renberix.backend.MediationBackend;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.report.StoragePaths;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** AdTestBase starts the SDK as a new process with app id app-1 and waits for its config; these tests look at that start. */
public class SdkStartupTest extends AdTestBase {
    @Test
    public void startFetchesAppliesAndCachesConfig() {
        assertEquals("/w/config", backend.requests().get(0).path);
        assertEquals("appId=app-1&sdkVersion=2.6.0", backend.requests().get(0).query);
        SdkSettings s = SdkSettings.getInstance();
        assertEquals(backend.baseUrl() + "/strategy?appId=app-1&sdkVersion=2.6.0", s.getStrategyRequestUrl());
        assertEquals(backend.baseUrl() + "/log?appId=app-1&sdkVersion=2.6.0", s.getLogReportUrl());
        // the next fetch is due after configRefresh seconds
        assertEquals(MediationBackend.CONFIG_REFRESH_SECS * 1000L,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        // tb_config under the SDK's storage path is the file a restart reads back, as the next
        // test relies on.
        assertTrue(new File(StoragePaths.getBasePath() + "/tb_config").exists());
    }

    @Test
    public void secondStartReadsCachedConfig() {
        String base = backend.baseUrl();
        // With the backend down, the strategy URL found after the restart can only come from the
        // file cached during startSdk.
        backend.stop();
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null); // a new process
        TBVivaAd.sharedAds().startWithAppId(activity, "app-1");
        assertEquals(base + "/strategy?appId=app-1&sdkVersion=2.6.0", SdkSettings.getInstance().getStrategyRequestUrl());
    }

    @Test
    public void errorAnswerKeepsActiveConfig() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> l = r -> finished.incrementAndGet();
        // An empty app id makes the SDK fetch config again; the listener counts finished volley
        // requests so the wait ends once that fetch is answered.
        TBVivaAd.sharedAds().startWithAppId(activity, "");
        Networking.getRequestQueue().addRequestFinishedListener(l);
        runUntil(() -> finished.get() == 1);
        Networking.getRequestQueue().removeRequestFinishedListener(l);
        // Index 0 is startSdk's fetch, so index 1 is the one this empty app id caused.
        assertEquals("appId=&sdkVersion=2.6.0", backend.requests().get(1).query);
        assertEquals(backend.baseUrl() + "/log?appId=&sdkVersion=2.6.0", SdkSettings.getInstance().getLogReportUrl());
    }
}
