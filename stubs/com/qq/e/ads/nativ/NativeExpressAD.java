/*
 * Stand-in for the GDT ad network SDK (com.qq.e): express (template) native ads. Fill and price as in
 * AbstractAD; a fill gives loadAD(count) placeholder views.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.AbstractAD;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);
        void onNoAD(AdError error);
        void onADClicked(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onRenderFail(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
    }

    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;

    /**
     * The ADSize is dropped here, while the real SDK sizes its express views by it.
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener, String hbResponse) {
        this(context, size, posId, listener);
    }

    /**
     * These three setters store nothing, unlike the real SDK, which applies them to video ads.
     */
    public void setVideoOption(VideoOption option) { }
    public void setMinVideoDuration(int seconds) { }
    public void setMaxVideoDuration(int seconds) { }

    public void loadAD(int count) {
        AbstractAD.load(posId, () -> {
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 1; i <= Math.max(1, count); i++) views.add(new NativeExpressADView(context, posId + " #" + i, AbstractAD.priceOf(posId), listener));
            listener.onADLoaded(views);
        }, listener::onNoAD);
    }
}
