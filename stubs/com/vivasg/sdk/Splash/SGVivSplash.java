/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): splash. Fill and price as in SGVivAd (load
 * success carries the price); show(container) adds a plain placeholder view, then reports show, click and
 * close later on the main looper. With auto-hide disabled the view stays for the host to remove.
 */
package com.vivasg.sdk.Splash;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivasg.sdk.SGVivAd;
import com.vivasg.sdk.SGVivaAdError;

public class SGVivSplash extends SGVivAd {
    private final SGVivSplashListener listener;

    public SGVivSplash(SGVivSplashRequest request, SGVivSplashListener listener) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onFill() {
        listener.onSplashAdLoadSuccess(placementId());
    }

    @Override
    protected void onNoFill(SGVivaAdError error) {
        listener.onSplashAdLoadFail(error, placementId());
    }

    public void show(ViewGroup container) {
        String pid = placementId();
        if (!isReady() || container == null) {
            post(() -> listener.onSplashAdShowError(new SGVivaAdError(500, "ad not ready or no container"), pid));
            return;
        }
        ready = false;
        TextView view = new TextView(container.getContext());
        view.setText("Splash ad " + pid);
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> listener.onSplashAdShow(pid));
        post(() -> listener.onSplashAdClick(pid));
        post(() -> {
            if (!((SGVivSplashRequest) request).isDisableAutoHideAd()) container.removeView(view);
            listener.onSplashAdClose(pid);
        });
    }
}
