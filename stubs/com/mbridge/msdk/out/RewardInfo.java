/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): what a closed video grants. */
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) { this.completeView = completeView; }

    public boolean isCompleteView() { return completeView; }
}
