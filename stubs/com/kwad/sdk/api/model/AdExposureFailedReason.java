/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api.model): why a loaded ad was not shown (a lost bid; the winning price goes nowhere). */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public void setWinEcpm(int winEcpm) {
    }
}
