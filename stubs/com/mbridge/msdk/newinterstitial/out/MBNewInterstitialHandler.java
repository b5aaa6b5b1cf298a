/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): new interstitial. Fill as in MBAdHandler; show
 * plays at once: show, click, complete, close, each later on the main looper.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBAdHandler;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler extends MBAdHandler {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }
    public void playVideoMute(int mute) { }
    public void load() { load(false, null); }
    public boolean isReady() { return ready(); }

    public void show() {
        show(() -> listener.onShowFail(ids, "ad not ready"), () -> listener.onAdShow(ids), () -> listener.onAdClicked(ids),
                () -> listener.onVideoComplete(ids), () -> listener.onAdClose(ids, new RewardInfo(true)));
    }

    @Override
    protected void onFill() {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void onNoFill(String error) {
        listener.onResourceLoadFail(ids, error);
    }
}
