/* Stand-in for the GDT ad network SDK (com.qq.e): banner callbacks. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);
    void onADReceive();
    void onADExposure();
    void onADClosed();
    void onADLeftApplication();
    void onADClicked();
}
