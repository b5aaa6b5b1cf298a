package com.renberix.sdk.splash;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/**
 * A splash load request (ad type 2). With an app title the splash gets a bottom bar with the app's icon,
 * title and description; with auto-hide disabled the overlay stays after close for the host to remove.
 */
public class TBVivaSplashRequest extends TBVivaAdRequest {
    private final String appTitle;
    private final String appDesc;
    private final boolean disableAutoHideAd;

    /**
     * appTitle and appDesc may be null. Per the class comment, the bottom bar appears only when a
     * title is given.
     */
    public TBVivaSplashRequest(String placementId, String userId, Map<String, String> options, String appTitle, String appDesc, boolean disableAutoHideAd) {
        super(2, placementId, userId, options);
        this.appTitle = appTitle;
        this.appDesc = appDesc;
        // When true, the overlay stays after close and the host must remove it.
        this.disableAutoHideAd = disableAutoHideAd;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public boolean isDisableAutoHideAd() {
        return disableAutoHideAd;
    }
}
