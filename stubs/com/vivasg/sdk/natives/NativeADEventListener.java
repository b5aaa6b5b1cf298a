/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): events of a bound native ad. */
package com.vivasg.sdk.natives;

import com.vivasg.sdk.SGVivaAdError;

public interface NativeADEventListener {
    void onAdExposed();
    void onAdClicked();
    void onAdError(SGVivaAdError error);
    void onAdDetailShow();
    void onAdDetailDismiss();
}
