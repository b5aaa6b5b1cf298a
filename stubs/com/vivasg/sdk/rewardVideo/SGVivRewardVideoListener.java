/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): reward video callbacks (the String is the placement id). */
package com.vivasg.sdk.rewardVideo;

import com.vivasg.sdk.SGVivaAdError;

public interface SGVivRewardVideoListener {
    void onRewardAdPreLoadSuccess(String placementId);
    void onRewardAdPreLoadFail(String placementId);
    void onRewardAdLoadSuccess(String placementId);
    void onRewardAdLoadError(SGVivaAdError error, String placementId);
    void onRewardAdPlayStart(String placementId);
    void onRewardAdPlayEnd(String placementId);
    void onRewardAdPlayError(SGVivaAdError error, String placementId);
    void onRewardAdClicked(String placementId);
    void onRewardAdClosed(String placementId);
    void onRewardAdRewarded(SGVivaRewardInfo info, String placementId);
}
