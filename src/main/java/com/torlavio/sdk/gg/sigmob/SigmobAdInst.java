package com.torlavio.sdk.gg.sigmob;

import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.log.Log;

/**
 * One ad placement of the game. A subclass makes a new mediation-SDK ad on each doLoad and reports
 * back through onLoad/onShow/onHide; this base keeps whether an ad is loaded, loads again after a
 * hide or a failed show, retries a failed load after a delay, and runs show/hide on the main thread.
 */
public abstract class SigmobAdInst {

    private static final String TAG = "MARSDK-AD";
    /**
     * A failed load is retried after this delay: 30000 ms, that is 30 s.
     */
    private static final long RETRY_MS = 30000;
    protected String adType;
    /** Where the next show puts the ad: banner 1 top, else bottom; lucency's left and top as fractions of the screen. */
    protected int showPos;
    protected double lucencyPosX, lucencyPosY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adId;
    /**
     * Reads adId when it runs, so a retry or reload uses the id from the latest init.
     */
    private final Runnable load = () -> doLoad(adId);
    /**
     * Volatile so isLoaded, called from any thread, sees the last value the ad callbacks wrote.
     */
    private volatile boolean loaded;
    private boolean loading;

    public void init(String adId) {
        this.adId = adId;
        doInit();
        // The first load starts right after doInit, on the caller's thread.
        doLoad(adId);
    }

    /** An ad has loaded and has not been shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setShowPos(int pos) {
        showPos = pos;
    }

    public void setLucencyPos(double x, double y) {
        lucencyPosX = x;
        lucencyPosY = y;
    }

    public void show() {
        MARSDK.getInstance().getContext().runOnUiThread(this::doShow);
    }

    public void hide() {
        MARSDK.getInstance().getContext().runOnUiThread(this::doHide);
    }

    protected void doInit() {
    }

    /**
     * An override should call this first. It drops a pending retry and sets loading, which reload
     * checks to avoid starting a second load.
     */
    protected void doLoad(String adId) {
        handler.removeCallbacks(load);
        loaded = false;
        loading = true;
    }

    protected void doShow() {
    }

    protected void doHide() {
    }

    public void onLoad(boolean suc, String msg) {
        Log.d(TAG, adType + " load " + (suc ? "success" : "failed: " + msg));
        loading = false;
        loaded = suc;
        // Only a failure schedules a retry. A success waits for the ad to be shown and hidden.
        if (!suc) handler.postDelayed(load, RETRY_MS);
    }

    /** A shown ad is used up; a failed one is replaced unless a load is under way. */
    public void onShow(boolean suc, String msg) {
        Log.d(TAG, adType + " show " + (suc ? "success" : "failed: " + msg));
        // A shown ad cannot be shown again, so loaded clears even on success.
        loaded = false;
        // A successful show loads again only from onHide.
        if (!suc) reload();
    }

    public void onHide() {
        Log.d(TAG, adType + " hide");
        loaded = false;
        reload();
    }

    public void onAdEventCallback(String event) {
        Log.d(TAG, adType + " event " + event);
    }

    /** The next load, on the main looper after the current callback. */
    private void reload() {
        // No new load starts while one is running. Removing before posting keeps at most one load
        // queued.
        if (!loading) {
            handler.removeCallbacks(load);
            handler.post(load);
        }
    }
}
