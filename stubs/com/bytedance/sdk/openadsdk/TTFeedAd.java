/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): a self-rendered feed ad. Its
 * texts name the code id, its video is a coloured View; once registered, it reports show later on the main
 * looper and a click for each tap on a click or creative view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public class TTFeedAd extends TTAdBase {
    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view);

        void onAdShow();
    }

    public String getTitle() { return "TT " + slot.codeId; }
    public String getDescription() { return "Draw ad " + slot.codeId; }
    public String getButtonText() { return "Open"; }

    public View getAdView() {
        View v = new View(context);
        v.setBackgroundColor(Color.DKGRAY);
        return v;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (List<View> views : Arrays.asList(clickViews, creativeViews)) {
            if (views != null) for (View v : views) v.setOnClickListener(listener::onAdClicked);
        }
        post(listener::onAdShow);
    }
}
