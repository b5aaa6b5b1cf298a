/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): reward video request. */
package com.vivasg.sdk.rewardVideo;

import com.vivasg.sdk.SGVivAdRequest;

import java.util.Map;

public class SGVivaRewardRequest extends SGVivAdRequest {
    public SGVivaRewardRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
