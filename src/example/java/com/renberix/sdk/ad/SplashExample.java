package com.renberix.sdk.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * A splash through SplashAdController on channel 9: starts the mediation backend stand-in and the SDK,
 * builds an Activity, then takes one command per line from standard input: `load PLACEMENT [APP TITLE]`
 * (loads and shows at once, with the app's bottom bar when a title is given), `preload PLACEMENT` (loads
 * only) and `show` (shows what preload loaded). The channel's placeholder reports show, click and close
 * by itself. Prints each SplashListener event.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {
    /**
     * Counts the printed listener events; settle watches it to tell when things have gone quiet.
     */
    private int events;

    @Test
    public void run() throws Exception {
        MediationBackend backend = new MediationBackend().start();
        // Must be set before startWithAppId, so the SDK's requests go to the local backend.
        System.setProperty("adsdk.base.url", backend.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaAd.sharedAds().startWithAppId(activity, "app-splash");
        settle();
        SplashAdController splash = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // At most three parts: command, placement, and the rest as the app title, which may
            // hold spaces.
            String[] cmd = line.trim().split(" ", 3);
            // Blank lines are skipped without echo.
            if (cmd[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            if (cmd.length > 1 && (cmd[0].equals("load") || cmd[0].equals("preload"))) {
                // The title goes in only when given; otherwise that argument is null and no bottom
                // bar is shown.
                splash = new SplashAdController(activity, new TBVivaSplashRequest(cmd[1], "user-1", null, cmd.length > 2 ? cmd[2] : null, null, false), listener());
                // load shows as soon as it is loaded; loadIfStale only loads, and show displays it
                // later.
                if (cmd[0].equals("load")) splash.load(null);
                else splash.loadIfStale();
            } else if (cmd[0].equals("show") && splash != null) {
                // A later load or preload replaces splash, so show always acts on the latest
                // controller.
                splash.showInContainer(null);
            } else {
                System.out.println("commands: load PLACEMENT [APP TITLE] | preload PLACEMENT | show");
            }
            settle();
        }
        backend.stop();
    }

    private SplashAdController.SplashListener listener() {
        return new SplashAdController.SplashListener() {
            public void onSplashAdSuccessLoad(String placementId) { print("onSplashAdSuccessLoad " + placementId); }
            public void onSplashAdFailToLoad(TBVivaError error, String placementId) { print("onSplashAdFailToLoad " + error.name() + " " + placementId); }
            public void onSplashAdSuccessPresent(AdInfo adInfo) { print("onSplashAdSuccessPresent " + adInfo); }
            public void onSplashAdClicked(AdInfo adInfo) { print("onSplashAdClicked " + adInfo); }
            public void onSplashClosed(AdInfo adInfo, TBVivaSplashEye splashEye) { print("onSplashClosed " + adInfo + " splashEye=" + splashEye); }
        };
    }

    private void print(String event) {
        events++;
        System.out.println(event);
    }

    /** Runs the main looper, its clock kept with real time, until no event for 0.5 s (at most 8 s). */
    private void settle() throws InterruptedException {
        // Steps of 10 ms; quiet counts steps with no new event, and last starts at -1 so the first
        // step resets it. That gives 50 steps (0.5 s) of quiet, or at most 800 steps (8 s).
        for (int i = 0, last = -1, quiet = 0; i < 800 && quiet < 50; i++, quiet = events == last ? quiet + 1 : 0, last = events) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Sleeping in step keeps the looper clock near real time while the backend answers on
            // its own threads.
            Thread.sleep(10);
        }
    }
}
