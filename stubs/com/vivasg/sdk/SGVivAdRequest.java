/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): what the four request classes share. The ads
 * fill from the placement id; user id, options and extra options are taken and not used.
 */
package com.vivasg.sdk;

import java.util.Map;

public class SGVivAdRequest {
    private final String placementId;

    public SGVivAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }
    public void setExtOptions(Map<String, Object> extOptions) { }
}
