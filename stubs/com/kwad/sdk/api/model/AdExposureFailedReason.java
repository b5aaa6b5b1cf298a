/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api.model): why a loaded ad was not shown (a lost bid and the winning price). */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;

    public void setWinEcpm(int winEcpm) {
        this.winEcpm = winEcpm;
    }
}
