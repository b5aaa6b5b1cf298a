/*
 * Copies, at construction, the request's placement, load id, user and ad type, and the strategy's
 * channel, name, network placement and ecpm into final fields for listener callbacks. A later
 * setEcpm on the strategy does not change an AdInfo already built.
 */
package com.renberix.sdk.models;

import com.renberix.sdk.TBVivaAdRequest;

/**
 * What the app's listeners get about the ad source that loaded or showed.
 */
public class AdInfo {
    private final String placementId;
    private final String loadId;
    private final String userId;
    private final int adType;
    private final int networkId;
    private final String networkName;
    private final String networkPlacementId;
    private final String ecpm;

    public AdInfo(TBVivaAdRequest request, ADStrategy strategy) {
        placementId = request.getPlacementId();
        loadId = request.getLoadId();
        userId = request.getUserId();
        adType = request.getAdType();
        networkId = strategy.getChannel_id();
        // Channel 13 always reports "csj" and channel 16 "gdt", whatever the strategy's name; any
        // other channel, e.g. 7, reports strategy.getName(), which fromJson leaves as "" when
        // absent.
        networkName = networkId == 13 ? "csj" : networkId == 16 ? "gdt" : strategy.getName();
        networkPlacementId = strategy.getPlacement_id();
        ecpm = strategy.getEcpm();
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", loadId=" + loadId + ", userId=" + userId + ", adType=" + adType
                + ", networkId=" + networkId + ", networkName=" + networkName + ", networkPlacementId="
                + networkPlacementId + ", ecpm=" + ecpm + "}";
    }
}
