/*
 * Common contract through which the reward adapter drives either a bid-token or a plain reward
 * video wrapper in the same way.
 */
package com.renberix.mtg;

import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

public abstract class MintegralRewardAd {

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract void loadAd(Map<String, Object> map);

    public abstract void playVideoMute(int i);

    public abstract void setRewardVideoListener(RewardVideoListener rewardVideoListener);

    public abstract void show(Map<String, Object> map);
}
