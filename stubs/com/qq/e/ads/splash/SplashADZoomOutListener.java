/* Stand-in for the GDT ad network SDK (com.qq.e): splash callbacks, zoom-out included. */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    void onADClicked();
    void onADDismissed();
    void onADExposure();
    /** expireTimestamp is on the SystemClock.elapsedRealtime() clock. */
    void onADLoaded(long expireTimestamp);
    void onADPresent();
    void onADTick(long millisLeft);
    void onNoAD(AdError error);
    void onZoomOut();
    void onZoomOutPlayFinish();
    boolean isSupportZoomOut();
}
