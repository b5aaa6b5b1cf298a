/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): media view callbacks. */
package com.mbridge.msdk.out;

public interface OnMBMediaViewListenerPlus {
    void onEnterFullscreen();
    void onExitFullscreen();
    void onStartRedirection(Campaign campaign, String url);
    void onFinishRedirection(Campaign campaign, String url);
    void onRedirectionFailed(Campaign campaign, String url);
    void onVideoAdClicked(Campaign campaign);
    void onVideoStart();
    void onVideoComplete();
}
