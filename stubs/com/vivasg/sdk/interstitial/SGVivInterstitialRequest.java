/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): interstitial request. */
package com.vivasg.sdk.interstitial;

import com.vivasg.sdk.SGVivAdRequest;

import java.util.Map;

public class SGVivInterstitialRequest extends SGVivAdRequest {
    public SGVivInterstitialRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
