/*
 * Stand-in for the GDT ad network SDK (com.qq.e): banner, itself the plain placeholder view. Fill and price
 * as in AbstractAD; once loaded it reports its exposure (later on the main looper) when it is first
 * attached to a window, and a click on it.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.Map;

public class UnifiedBannerView extends TextView {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded, exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setText("GDT banner " + posId);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> listener.onADClicked());
    }

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener, Map<String, Object> params, String hbResponse) {
        this(activity, posId, listener);
    }

    /**
     * Empty: this banner never reloads, although the real banner refreshes every given number of
     * seconds.
     */
    public void setRefresh(int seconds) { }

    public void loadAD() {
        loaded = exposed = false;
        AbstractAD.load(posId, () -> { loaded = true; listener.onADReceive(); }, listener::onNoAD);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !exposed) {
            exposed = true;
            AbstractAD.post(listener::onADExposure);
        }
    }

    public boolean isValid() { return loaded; }
    public int getECPM() { return AbstractAD.priceOf(posId); }
    public void setDownloadConfirmListener(DownloadConfirmListener l) { }
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }
    public void destroy() { loaded = false; }
}
