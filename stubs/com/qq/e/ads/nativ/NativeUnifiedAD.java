/*
 * Stand-in for the GDT ad network SDK (com.qq.e): self-rendered native ads. Fill and price as in AbstractAD;
 * a fill gives loadData(count) image ads whose texts come from the placement id. Binding colours the image
 * views, reports the exposure later on the main looper, and a click on a click or creative view reports
 * the click.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.AbstractAD;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener, String hbResponse) {
        this(context, posId, listener);
    }

    public void setMinVideoDuration(int seconds) { }
    public void setMaxVideoDuration(int seconds) { }

    public void loadData(int count) {
        AbstractAD.load(posId, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 1; i <= Math.max(1, count); i++) ads.add(new Data(posId + " #" + i, AbstractAD.priceOf(posId)));
            listener.onADLoaded(ads);
        }, listener::onNoAD);
    }

    private static class Data implements NativeUnifiedADData {
        private final String name;
        private final int ecpm;
        private NativeADEventListener listener;

        Data(String name, int ecpm) {
            this.name = name;
            this.ecpm = ecpm;
        }

        public String getTitle() { return "Ad " + name; }
        public String getDesc() { return "Placeholder ad " + name; }
        public int getECPM() { return ecpm; }

        public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
            for (ImageView v : imageViews) v.setBackgroundColor(Color.LTGRAY);
        }

        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews, List<View> creativeViews) {
            List<View> views = new ArrayList<>();
            if (clickViews != null) views.addAll(clickViews);
            if (creativeViews != null) views.addAll(creativeViews);
            for (View v : views) v.setOnClickListener(x -> { if (listener != null) listener.onADClicked(); });
            AbstractAD.post(() -> { if (listener != null) listener.onADExposed(); });
        }

        public void setNativeAdEventListener(NativeADEventListener listener) { this.listener = listener; }
    }
}
