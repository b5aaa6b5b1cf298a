/*
 * Stand-in for the GDT ad network SDK (com.qq.e): splash. Fill and price as in AbstractAD; a fill stays
 * valid for 30 minutes. showAd(container) adds a plain placeholder view, then reports present, exposure,
 * click and dismissed (the view removed) later on the main looper.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.util.AdError;

public class SplashAD extends AbstractAD {
    private final SplashADZoomOutListener listener;

    /**
     * fetchDelay is ignored in this stub; the GDT SDK takes it as the fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADZoomOutListener listener, int fetchDelay) {
        super(activity, posId);
        this.listener = listener;
    }

    public SplashAD(Activity activity, String posId, SplashADZoomOutListener listener, int fetchDelay, String hbResponse) {
        this(activity, posId, listener, fetchDelay);
    }

    public void fetchAdOnly() { fetch(); }

    @Override
    protected void onFill() {
        listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60_000L);
    }

    @Override
    protected void onNoFill(AdError error) {
        listener.onNoAD(error);
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            post(() -> listener.onNoAD(new AdError(4014, "ad not loaded or no container")));
            return;
        }
        loaded = false;
        TextView view = new TextView(container.getContext());
        view.setText("GDT splash " + posId);
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        post(listener::onADPresent, listener::onADExposure, () -> click(listener::onADClicked), () -> {
            container.removeView(view);
            listener.onADDismissed();
        });
    }

    public void zoomOutAnimationFinish() { }
}
