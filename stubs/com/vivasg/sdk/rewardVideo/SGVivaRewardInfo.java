/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): what a reward grants. */
package com.vivasg.sdk.rewardVideo;

public class SGVivaRewardInfo {
    private final boolean reward;

    public SGVivaRewardInfo(boolean reward) { this.reward = reward; }

    public boolean isReward() { return reward; }
}
