/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): a loaded full-screen video and its play callbacks. */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsFullScreenVideoAd {
    boolean isAdEnable();
    int getECPM();
    void setBidEcpm(int ecpm);
    void reportAdExposureFailed(int code, AdExposureFailedReason reason);
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);
    void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config);

    interface FullScreenVideoAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int what, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onSkippedVideo();
    }
}
