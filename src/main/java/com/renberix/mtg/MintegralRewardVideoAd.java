/*
 * Reward video wrapper for the non-bidding path. The handler is built at construction, loadAd
 * ignores its map and calls load, and show passes the map's placementId to the handler once it
 * reports ready.
 */
package com.renberix.mtg;

import android.content.Context;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

public class MintegralRewardVideoAd extends MintegralRewardAd {
    /**
     * Nulled only by destroy; every method checks it, so later calls do nothing and isReady
     * returns false.
     */
    private MBRewardVideoHandler mtgRewardVideoHandler;

    public MintegralRewardVideoAd(Context context, String placementId, String unitId) {
        this.mtgRewardVideoHandler = new MBRewardVideoHandler(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (this.mtgRewardVideoHandler != null) {
            this.mtgRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
        }
    }

    public void playVideoMute(int i) {
        if (this.mtgRewardVideoHandler != null) {
            this.mtgRewardVideoHandler.playVideoMute(i);
        }
    }

    public void loadAd(Map<String, Object> map) {
        if (this.mtgRewardVideoHandler != null) {
            this.mtgRewardVideoHandler.load();
        }
    }

    public boolean isReady() {
        if (this.mtgRewardVideoHandler != null) {
            return this.mtgRewardVideoHandler.isReady();
        }
        return false;
    }

    public void destroy() {
        if (this.mtgRewardVideoHandler != null) {
            this.mtgRewardVideoHandler = null;
        }
    }

    /**
     * The map must be non-null and hold a String or null under placementId, or the get or the cast
     * throws; a handler that is not ready makes this return without any callback.
     */
    public void show(Map<String, Object> map) {
        String placementId = (String) map.get("placementId");
        if (this.mtgRewardVideoHandler != null && this.mtgRewardVideoHandler.isReady()) {
            this.mtgRewardVideoHandler.show(placementId);
        }
    }
}
