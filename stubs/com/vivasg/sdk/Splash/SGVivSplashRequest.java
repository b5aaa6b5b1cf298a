/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): splash request. */
package com.vivasg.sdk.Splash;

import com.vivasg.sdk.SGVivAdRequest;

import java.util.Map;

public class SGVivSplashRequest extends SGVivAdRequest {
    private boolean disableAutoHideAd;

    public SGVivSplashRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    public void setDisableAutoHideAd(boolean disable) { disableAutoHideAd = disable; }
    public boolean isDisableAutoHideAd() { return disableAutoHideAd; }
}
