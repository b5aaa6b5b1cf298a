package com.renberix.sdk.custom;

/** Base of the channels' reward video adapters. */
public abstract class TBVivaCustomRewardAdapter extends TBVivaCustomVideoAdapter {
    public void callVideoAdReward(boolean reward) {
        // The flag is passed as given to the controller.
        toConnector((c, s) -> c.adapterDidRewardAd(this, s, reward));
    }
}
