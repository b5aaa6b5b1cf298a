package com.renberix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.RequestQueue;
import com.egrows.sdk.sdk.common.network.Networking;
import com.renberix.backend.MediationBackend;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.report.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SdkStartupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediationBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new MediationBackend().start();
        System.setProperty("adsdk.base.url", backend.baseUrl());
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null); // a new process
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the SDK and lets the main looper run until the config answer has been handled. */
    private void startAndFetch(String appId) throws InterruptedException {
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> l = r -> finished.incrementAndGet();
        TBVivaAd.sharedAds().startWithAppId(app, appId);
        Networking.getRequestQueue().addRequestFinishedListener(l);
        for (int i = 0; i < 200 && finished.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Networking.getRequestQueue().removeRequestFinishedListener(l);
        assertEquals(1, finished.get());
    }

    @Test
    public void startFetchesAppliesAndCachesConfig() throws Exception {
        startAndFetch("app-1");
        assertEquals("/w/config", backend.requests().get(0).path);
        assertEquals("appId=app-1&sdkVersion=2.6.0", backend.requests().get(0).query);
        SdkSettings s = SdkSettings.getInstance();
        assertEquals(backend.baseUrl() + "/strategy?appId=app-1&sdkVersion=2.6.0", s.getStrategyRequestUrl());
        assertEquals(backend.baseUrl() + "/log?appId=app-1&sdkVersion=2.6.0", s.getLogReportUrl());
        // the next fetch is due after configRefresh seconds
        assertEquals(MediationBackend.CONFIG_REFRESH_SECS * 1000L,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        assertTrue(new File(StoragePaths.getBasePath() + "/tb_config").exists());
    }

    @Test
    public void secondStartReadsCachedConfig() throws Exception {
        startAndFetch("app-1");
        String base = backend.baseUrl();
        backend.stop();
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null);
        TBVivaAd.sharedAds().startWithAppId(app, "app-1");
        assertEquals(base + "/strategy?appId=app-1&sdkVersion=2.6.0", SdkSettings.getInstance().getStrategyRequestUrl());
    }

    @Test
    public void errorAnswerKeepsActiveConfig() throws Exception {
        startAndFetch("app-1");
        startAndFetch("");
        assertEquals("appId=&sdkVersion=2.6.0", backend.requests().get(1).query);
        assertEquals(backend.baseUrl() + "/log?appId=&sdkVersion=2.6.0", SdkSettings.getInstance().getLogReportUrl());
    }
}
