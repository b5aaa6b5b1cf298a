/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): interstitial video. Loads and plays as the reward
 * video stand-in does: show, click, complete, close, each later on the main looper.
 */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBRewardVideoHandler;

public class MBInterstitialVideoHandler extends MBRewardVideoHandler {
    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) { setRewardVideoListener(listener); }

    public void show() { show(null); }
}
