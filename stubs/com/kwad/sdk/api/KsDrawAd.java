/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): a draw (full-screen feed video) ad; the host adds getDrawView. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsDrawAd {
    int getECPM();
    void setBidEcpm(int ecpm);
    void reportAdExposureFailed(int code, AdExposureFailedReason reason);
    void setAdInteractionListener(AdInteractionListener listener);
    int getMaterialType();
    int getInteractionType();
    View getDrawView(Context context);

    interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayResume();
        void onVideoPlayEnd();
        void onVideoPlayError();
    }
}
