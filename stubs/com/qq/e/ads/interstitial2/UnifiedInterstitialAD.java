/*
 * Stand-in for the GDT ad network SDK (com.qq.e): interstitial, plain (loadAD/show) or full screen
 * (loadFullScreenAD/showFullScreenAD). Fill and price as in AbstractAD: a fill is received, then rendered.
 * A show plays at once: opened, exposure, click, closed, each later on the main looper.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.AbstractAD;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD extends AbstractAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener, Map<String, Object> params) {
        super(activity, posId);
        this.listener = listener;
    }

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener, Map<String, Object> params, String hbResponse) {
        this(activity, posId, listener, params);
    }

    public void setVideoOption(VideoOption option) { }
    public void setMinVideoDuration(int seconds) { }
    public void setMaxVideoDuration(int seconds) { }

    public void loadAD() { fetch(); }
    public void loadFullScreenAD() { fetch(); }

    @Override
    protected void onFill() {
        listener.onADReceive();
        listener.onRenderSuccess();
    }

    @Override
    protected void onNoFill(AdError error) {
        listener.onNoAD(error);
    }

    public boolean isValid() { return loaded; }

    public void show(Activity activity) { play(); }
    public void showFullScreenAD(Activity activity) { play(); }

    private void play() {
        if (!loaded) {
            post(() -> listener.onNoAD(new AdError(4014, "ad not loaded or already shown")));
            return;
        }
        loaded = false;
        post(listener::onADOpened, listener::onADExposure, () -> click(listener::onADClicked), listener::onADClosed);
    }

    /**
     * Empty: callbacks already posted for a shown ad still run, although the real SDK closes the
     * shown ad.
     */
    public void close() { }
    public void destroy() { loaded = false; }
}
