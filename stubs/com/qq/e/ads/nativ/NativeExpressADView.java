/*
 * Stand-in for the GDT ad network SDK (com.qq.e): one express ad, itself the plain placeholder view.
 * render() reports render success later on the main looper; once rendered and attached to a window it
 * reports its exposure, and a click on it the click. Every report passes this same view.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.Map;

public class NativeExpressADView extends TextView {
    /** What getBoundData() returns: the ad's pattern (1 image). */
    public static class BoundData {
        public int getAdPatternType() { return 1; }
    }

    private final int ecpm;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered, exposed;

    NativeExpressADView(Context context, String name, int ecpm, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.ecpm = ecpm;
        this.listener = listener;
        setText("GDT express ad " + name);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        AbstractAD.post(() -> {
            rendered = true;
            listener.onRenderSuccess(this);
            expose();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (rendered && !exposed && isAttachedToWindow()) {
            exposed = true;
            AbstractAD.post(() -> listener.onADExposure(this));
        }
    }

    public BoundData getBoundData() { return new BoundData(); }
    public int getECPM() { return ecpm; }
    public void setMediaListener(NativeExpressMediaListener l) { }
    public void setDownloadConfirmListener(DownloadConfirmListener l) { }
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }
    public void destroy() { }
}
