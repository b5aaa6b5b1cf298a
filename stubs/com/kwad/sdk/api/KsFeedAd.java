/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): a feed (express) ad; the host adds getFeedView. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsFeedAd {
    int getECPM();
    void setBidEcpm(int ecpm);
    void reportAdExposureFailed(int code, AdExposureFailedReason reason);
    void setVideoPlayConfig(KsAdVideoPlayConfig config);
    void setAdInteractionListener(AdInteractionListener listener);
    int getMaterialType();
    int getInteractionType();
    View getFeedView(Context context);

    interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onDislikeClicked();
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogShow();
    }
}
