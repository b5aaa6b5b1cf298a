package com.renberix.sdk.reward;

/** What a reward video granted: whether it rewards, the load (transaction) id and the user. */
public class TBVivaRewardInfo {
    private final boolean reward;
    private final String transId;
    private final String userId;

    /**
     * Values are fixed at construction, and toString is the only readout of them.
     */
    public TBVivaRewardInfo(boolean reward, String transId, String userId) {
        this.reward = reward;
        this.transId = transId;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TBVivaRewardInfo{reward=" + reward + ", transId=" + transId + ", userId=" + userId + "}";
    }
}
