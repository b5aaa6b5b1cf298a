/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): a loaded reward video and its play callbacks. */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsRewardVideoAd {
    boolean isAdEnable();
    int getECPM();
    void setBidEcpm(int ecpm);
    void reportAdExposureFailed(int code, AdExposureFailedReason reason);
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);
    /**
     * Here showing opens no page; it only posts start, click, end, reward and dismiss.
     */
    void showRewardVideoAd(Activity activity, KsVideoPlayConfig config);

    interface RewardAdInteractionListener {
        void onAdClicked();
        void onExtraRewardVerify(int extraRewardType);
        void onPageDismiss();
        void onRewardStepVerify(int taskType, int currentTaskStatus);
        void onRewardVerify();
        void onVideoPlayEnd();
        void onVideoPlayError(int what, int extra);
        void onVideoPlayStart();
        void onVideoSkipToEnd(long playDuration);
    }
}
