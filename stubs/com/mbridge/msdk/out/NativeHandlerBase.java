/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): what the two native handlers share (no class of
 * the real SDK). Fill as in MBAdHandler; a fill gives "ad_num" campaigns. registerView reports the
 * impression later on the main looper, and a click on a registered view reports the click.
 */
package com.mbridge.msdk.out;

import android.view.View;

import com.mbridge.msdk.MBAdHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class NativeHandlerBase extends MBAdHandler {
    private final int count;
    private NativeListener.NativeAdListener listener;

    NativeHandlerBase(Map<String, Object> properties) {
        super(properties);
        Object n = properties.get("ad_num");
        count = n instanceof Integer ? Math.max(1, (Integer) n) : 1;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) { this.listener = listener; }
    public void setTrackingListener(NativeListener.NativeTrackingListener listener) { }

    public void registerView(View view, List<View> views, Campaign campaign) {
        View.OnClickListener click = v -> listener.onAdClick(campaign);
        if (view != null) view.setOnClickListener(click);
        if (views != null) for (View v : views) v.setOnClickListener(click);
        post(() -> listener.onLoggingImpression(0));
    }

    @Override
    protected void onFill() {
        List<Campaign> campaigns = new ArrayList<>();
        for (int i = 1; i <= count; i++) campaigns.add(new Campaign(unitId + " #" + i));
        listener.onAdLoaded(campaigns, 0);
    }

    @Override
    protected void onNoFill(String error) {
        listener.onAdLoadError(error);
    }
}
