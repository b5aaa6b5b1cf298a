package com.renberix.sdk.custom;

/** Base of the channels' interstitial adapters. */
public abstract class TBVivaCustomInterstitialAdapter extends TBVivaCustomVideoAdapter {
    /** 0 image/express, 1 video/full screen, 2 new interstitial, -1 unknown: the source's "interstitialType" option. */
    public int getInterstitialAdType() {
        // Absent or non-integer options give -1.
        return optionInt("interstitialType", -1);
    }
}
