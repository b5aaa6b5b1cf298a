/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): full-screen video. Valid for 30
 * minutes of elapsedRealtime after it fills, expired once shown; the show plays at once: show, bar click,
 * complete, close, each later on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

public class TTFullScreenVideoAd extends TTAdBase {
    private FullScreenVideoAdInteractionListener listener;
    private long expiration = SystemClock.elapsedRealtime() + 30 * 60_000L;

    TTFullScreenVideoAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public long getExpirationTimestamp() { return expiration; }
    public void setPrice(double price) { }

    public void showFullScreenVideoAd(Activity activity) {
        expiration = 0;
        FullScreenVideoAdInteractionListener l = listener;
        post(l::onAdShow);
        post(l::onAdVideoBarClick);
        post(l::onVideoComplete);
        post(l::onAdClose);
    }
}
