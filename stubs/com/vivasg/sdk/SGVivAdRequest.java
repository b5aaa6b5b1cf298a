/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): what the four request classes share. */
package com.vivasg.sdk;

import java.util.Map;

public class SGVivAdRequest {
    private final String placementId, userId;
    private final Map<String, Object> options;
    private Map<String, Object> extOptions;

    public SGVivAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() { return placementId; }
    public String getUserId() { return userId; }
    public Map<String, Object> getOptions() { return options; }
    public Map<String, Object> getExtOptions() { return extOptions; }
    public void setExtOptions(Map<String, Object> extOptions) { this.extOptions = extOptions; }
}
