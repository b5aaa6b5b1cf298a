package com.renberix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.ad.SplashAdController;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;
import com.renberix.sdk.splash.TBVivaSplashRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the mediation SDK's tests share: the backend stand-in, the SDK started with an app id in a new process
 * state (no config, no initialised channel), a bounded wait on the main looper, and listeners that record
 * their calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /** Each call's name, with the error's name for error calls. */
    protected final List<String> calls = new ArrayList<>();
    /** Each call's first argument as text (an error's message). */
    protected final List<String> firstArgs = new ArrayList<>();
    /**
     * Each call's whole argument array; recorder adds to args, firstArgs and calls together, so
     * one index finds the same call in all three.
     */
    protected final List<Object[]> args = new ArrayList<>();
    protected MediationBackend backend;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        // The backend starts first, so its base URL exists before the SDK is pointed at it.
        backend = new MediationBackend().start();
        // Directs the SDK's requests to this test's backend and must be set before startWithAppId;
        // the wait below checks that it took effect.
        System.setProperty("adsdk.base.url", backend.baseUrl());
        // Dropping the settings singleton makes each test start as a new process, with no config
        // left active by an earlier test.
        ReflectionHelpers.setStaticField(SdkSettings.class, "sInstance", null);
        // Forgets adapter proxies made by an earlier test, so a channel is initialised again;
        // VideoAdTest counts exactly one initialisation.
        ReflectionHelpers.<Map<?, ?>>getStaticField(TBVivaCustomAdapterProxy.class, "proxies").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaAd.sharedAds().startWithAppId(activity, "app-1");
        // The config arrives asynchronously; it has been applied once the strategy URL starts with
        // this backend's base.
        runUntil(() -> SdkSettings.getInstance().getStrategyRequestUrl().startsWith(backend.baseUrl()));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper run (volley's workers deliver to it) until done, bounded. */
    protected void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms sleep, about 2 s of wall time; the assertTrue below fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // idle runs the tasks already posted, and the sleep gives volley's worker threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A proxy for a listener interface that records every call and returns null. Every method it
     * handles must take at least one argument, since a[0] is read, and must return void or an
     * object.
     */
    protected <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            boolean error = a[0] instanceof TBVivaError;
            args.add(a);
            firstArgs.add(error ? ((TBVivaError) a[0]).getMessage() : String.valueOf(a[0]));
            // An error call is recorded with the error's name, e.g.
            // "onVideoAdLoadError:ERROR_AD_NO_FILL".
            calls.add(m.getName() + (error ? ":" + ((TBVivaError) a[0]).name() : ""));
            return null;
        }));
    }

    /** What the backend stand-in received on that path, in order. */
    protected List<MediationBackend.Received> received(String path) {
        return backend.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /**
     * Starts the load with user-1 and a recording listener, and returns without waiting for it.
     */
    protected TBVivaReward reward(String placementId) {
        TBVivaReward reward = new TBVivaReward(activity, new TBVivaRewardRequest(placementId, "user-1", null));
        reward.setRewardedAdListener(recorder(TBVivaRewardListener.class));
        reward.loadAd();
        return reward;
    }

    protected void splash(String placementId) {
        new SplashAdController(activity, new TBVivaSplashRequest(placementId, "user-1", null, "Game", "A game", false),
                recorder(SplashAdController.SplashListener.class)).load(null);
    }

    /** Loads a reward, shows it once ready and lets it run until it closes. */
    protected void playReward(String placementId) throws InterruptedException {
        TBVivaReward reward = reward(placementId);
        runUntil(() -> calls.contains("onVideoAdLoadSuccess"));
        // The ad must be ready before show is called.
        assertTrue(reward.isReady());
        reward.show(activity, null);
        runUntil(() -> calls.contains("onVideoAdClosed"));
    }

    /** Loads an interstitial, shows it once ready and lets it run until it closes. */
    protected void playInterstitial(String placementId) throws InterruptedException {
        TBVivaInterstitial inters = new TBVivaInterstitial(activity, new TBVivaInterstitialRequest(placementId, "user-1", null));
        inters.setInterstitialAdListener(recorder(TBVivaInterstitialListener.class));
        inters.loadAd();
        runUntil(() -> calls.contains("onInterstitialAdLoadSuccess"));
        assertTrue(inters.isReady());
        inters.show(activity, null);
        runUntil(() -> calls.contains("onInterstitialAdClosed"));
    }
}
