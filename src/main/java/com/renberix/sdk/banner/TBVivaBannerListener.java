/*
 * Callbacks a banner view forwards from its controller: load success or error, auto-refresh
 * success or failure, and the ad's show, click and close.
 */
package com.renberix.sdk.banner;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

public interface TBVivaBannerListener {
    void onAdAutoRefreshed(AdInfo adInfo);

    void onAdLoadSuccess(String placementId);

    void onAdAutoRefreshFail(TBVivaError error, String placementId);

    void onAdShown(AdInfo adInfo);

    void onAdClicked(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);

    void onAdLoadError(TBVivaError error, String placementId);
}
