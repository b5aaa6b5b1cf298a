/*
 * Reward video wrapper that loads with a bid token fixed at construction. The handler is created
 * at once, so the listener and mute mode can be set before loadAd, which ignores its map and calls
 * loadFromBid with the token. isReady and show both rely on the handler reporting a bid ready.
 */
package com.renberix.mtg;

import android.content.Context;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

public class MintegralRewardBiddingAd extends MintegralRewardAd {
    /**
     * Created in the constructor and nulled only by destroy; after that every method does nothing
     * and isReady returns false.
     */
    private MBBidRewardVideoHandler mbBidRewardVideoHandler;
    private String token;

    public MintegralRewardBiddingAd(Context context, String placementId, String unitId, String token) {
        this.mbBidRewardVideoHandler = new MBBidRewardVideoHandler(context, placementId, unitId);
        this.token = token;
    }

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (this.mbBidRewardVideoHandler != null) {
            this.mbBidRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
        }
    }

    public void playVideoMute(int i) {
        if (this.mbBidRewardVideoHandler != null) {
            this.mbBidRewardVideoHandler.playVideoMute(i);
        }
    }

    public void loadAd(Map<String, Object> map) {
        if (this.mbBidRewardVideoHandler != null) {
            this.mbBidRewardVideoHandler.loadFromBid(this.token);
        }
    }

    public boolean isReady() {
        if (this.mbBidRewardVideoHandler != null) {
            return this.mbBidRewardVideoHandler.isBidReady();
        }
        return false;
    }

    public void destroy() {
        if (this.mbBidRewardVideoHandler != null) {
            this.mbBidRewardVideoHandler = null;
        }
    }

    /**
     * The map must be non-null, since placementId is read from it before any check; when no bid is
     * ready this returns without any callback.
     */
    public void show(Map<String, Object> map) {
        String placementId = (String) map.get("placementId");
        if (this.mbBidRewardVideoHandler != null && this.mbBidRewardVideoHandler.isBidReady()) {
            this.mbBidRewardVideoHandler.showFromBid(placementId);
        }
    }
}
