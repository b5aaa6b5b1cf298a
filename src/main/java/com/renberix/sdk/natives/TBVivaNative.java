package com.renberix.sdk.natives;

import android.app.Activity;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.NativeAdController;

import java.util.List;

/** A native ad placement, driven by one NativeAdController. */
public class TBVivaNative {
    private final NativeAdController controller;

    /**
     * The activity is not kept. Only the request goes into the controller.
     */
    public TBVivaNative(Activity activity, TBVivaNativeRequest request) {
        controller = new NativeAdController(request);
    }

    /**
     * Passes the listener straight to the controller, so this class holds no load state of its
     * own.
     */
    public void loadAd(NativeAdLoadListener listener) {
        controller.loadAd(listener);
    }

    /** The loaded ads, null before a load succeeds. */
    public List<TBVivaNativeData> getNativeADDataList() {
        return controller.getNativeAdDataList();
    }

    public interface NativeAdLoadListener {
        void onFeedAdLoad(String placementId);

        void onError(TBVivaError error, String placementId);
    }
}
