/*
 * Banner adapters load without a container, because startLoad drops the ViewGroup, and they hand
 * their view to the controller through getBannerView. Show, click and close are passed to the
 * connector through toConnector. No startShow override exists, so showInnerAd only builds extras
 * and sends any bidding notice.
 */
package com.renberix.sdk.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/** Base of the channels' banner adapters. */
public abstract class TBVivaCustomBannerAdapter extends TBVivaAdBaseAdapter {
    /**
     * Declared abstract again, so each banner subtype must supply a view instead of the base's
     * null.
     */
    @Override
    public abstract View getBannerView();

    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    @Override
    void startLoad(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        loadAd(activity, localExtras, serverExtras);
    }

    public void callBannerAdShow() {
        toConnector((c, s) -> c.adapterDidStartPlayingAd(this, s));
    }

    public void callBannerAdClick() {
        toConnector((c, s) -> c.adapterDidAdClick(this, s));
    }

    public void callBannerAdClosed() {
        toConnector((c, s) -> c.adapterDidCloseAd(this, s));
    }
}
