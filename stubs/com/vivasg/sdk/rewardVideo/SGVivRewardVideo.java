/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): reward video. Fill and price as in SGVivAd;
 * show() plays at once: start, click, end, reward, close, each later on the main looper.
 */
package com.vivasg.sdk.rewardVideo;

import com.vivasg.sdk.SGVivAd;
import com.vivasg.sdk.SGVivaAdError;

import java.util.Map;

public class SGVivRewardVideo extends SGVivAd {
    private SGVivRewardVideoListener listener;

    public SGVivRewardVideo(SGVivaRewardRequest request) {
        super(request);
    }

    public void setSGVivRewardVideoListener(SGVivRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFill() {
        listener.onRewardAdPreLoadSuccess(placementId());
        listener.onRewardAdLoadSuccess(placementId());
    }

    @Override
    protected void onNoFill(SGVivaAdError error) {
        listener.onRewardAdPreLoadFail(placementId());
        listener.onRewardAdLoadError(error, placementId());
    }

    public void show(Map<String, String> options) {
        String pid = placementId();
        play(() -> listener.onRewardAdPlayError(new SGVivaAdError(500, "ad not ready"), pid),
                () -> listener.onRewardAdPlayStart(pid), () -> listener.onRewardAdClicked(pid),
                () -> listener.onRewardAdPlayEnd(pid), () -> listener.onRewardAdRewarded(new SGVivaRewardInfo(true), pid),
                () -> listener.onRewardAdClosed(pid));
    }
}
