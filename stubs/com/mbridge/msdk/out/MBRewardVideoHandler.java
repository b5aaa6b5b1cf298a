/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): reward video. Fill as in MBAdHandler; show plays at
 * once: show, click, complete, close with the reward granted, each later on the main looper.
 */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBAdHandler;

public class MBRewardVideoHandler extends MBAdHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }
    /**
     * Empty here, although the real SDK sets the video's sound.
     */
    public void playVideoMute(int mute) { }
    public void load() { load(false, null); }
    public boolean isReady() { return ready(); }

    public void show(String id) {
        show(() -> listener.onShowFail(ids, "ad not ready"), () -> listener.onAdShow(ids), () -> listener.onVideoAdClicked(ids),
                () -> listener.onVideoComplete(ids), () -> listener.onAdClose(ids, new RewardInfo(true)));
    }

    @Override
    protected void onFill() {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onNoFill(String error) {
        listener.onVideoLoadFail(ids, error);
    }
}
