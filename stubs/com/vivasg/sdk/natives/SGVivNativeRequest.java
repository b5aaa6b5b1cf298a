/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): native request. */
package com.vivasg.sdk.natives;

import com.vivasg.sdk.SGVivAdRequest;

import java.util.Map;

public class SGVivNativeRequest extends SGVivAdRequest {
    public SGVivNativeRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
