package com.renberix.sdk;

import java.util.Map;

/**
 * One ad load request: the app's placement, user and options; the subclass of each ad type fixes the
 * ad type (1 reward, 2 splash, 4 interstitial, 5 native, 7 banner).
 */
public class TBVivaAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, String> options;
    /**
     * Fixed by each ad type's subclass: 1, 2, 4, 5 or 7.
     */
    private final int adType;
    /**
     * Set after construction, once a load begins.
     */
    private String loadId;
    private boolean refreshRequest;

    public TBVivaAdRequest(int adType, String placementId, String userId, Map<String, String> options) {
        this.adType = adType;
        this.placementId = placementId;
        this.userId = userId;
        // The map is kept as passed, so later changes by the caller show through.
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdType() {
        return adType;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public boolean isRefreshRequest() {
        return refreshRequest;
    }

    public void setRefreshRequest(boolean refreshRequest) {
        this.refreshRequest = refreshRequest;
    }
}
