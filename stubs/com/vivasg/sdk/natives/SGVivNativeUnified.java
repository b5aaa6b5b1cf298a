/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): native ads. Fill and price as in SGVivAd;
 * a fill gives loadAd(count) single-image ads whose texts come from the placement id. Binding shows a plain
 * placeholder image, reports the exposure later on the main looper, and a click on a click view reports
 * the click; the dislike view reports "not interested".
 */
package com.vivasg.sdk.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivasg.sdk.SGVivAd;
import com.vivasg.sdk.SGVivaAdError;

import java.util.ArrayList;
import java.util.List;

public class SGVivNativeUnified extends SGVivAd {
    public interface SGVivaNativeAdLoadListener {
        void onAdLoad(List<SGVivNativeData> ads, String placementId);
        void onAdError(SGVivaAdError error, String placementId);
    }

    private SGVivaNativeAdLoadListener listener;
    private int count = 1;

    public SGVivNativeUnified(SGVivNativeRequest request) {
        super(request);
    }

    public void setNativeAdLoadListener(SGVivaNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(int count) {
        this.count = Math.max(1, count);
        loadAd();
    }

    @Override
    protected void onFill() {
        List<SGVivNativeData> ads = new ArrayList<>();
        for (int i = 1; i <= count; i++) ads.add(new Data(placementId() + " #" + i));
        listener.onAdLoad(ads, placementId());
    }

    @Override
    protected void onNoFill(SGVivaAdError error) {
        listener.onAdError(error, placementId());
    }

    private class Data implements SGVivNativeData {
        private final String name;
        private DislikeInteractionCallback dislike;

        Data(String name) { this.name = name; }

        public String getTitle() { return "Ad " + name; }
        public String getDesc() { return "Placeholder ad " + name; }
        public String getIconUrl() { return ""; }
        public String getCTAText() { return "Open"; }
        public Bitmap getAdLogo() { return null; }
        public int getAdPatternType() { return 2; }

        public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
            for (ImageView v : imageViews) v.setBackgroundColor(Color.LTGRAY);
        }

        public void bindMediaView(ViewGroup mediaLayout, NativeADMediaListener l) {
            View v = new View(mediaLayout.getContext());
            v.setBackgroundColor(Color.LTGRAY);
            mediaLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void bindViewForInteraction(View container, List<View> clickViews, List<View> creativeViews, View dislikeView, NativeADEventListener l) {
            if (clickViews != null) for (View v : clickViews) v.setOnClickListener(x -> l.onAdClicked());
            if (dislikeView != null) dislikeView.setOnClickListener(x -> { if (dislike != null) dislike.onSelected(0, "not interested", false); });
            post(l::onAdExposed);
        }

        public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) { dislike = callback; }
        public void startVideo() { }
        public void pauseVideo() { }
        public void resumeVideo() { }
        public void stopVideo() { }
        public void destroy() { }
    }
}
