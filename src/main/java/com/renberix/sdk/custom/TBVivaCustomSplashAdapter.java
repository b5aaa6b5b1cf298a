/*
 * Splash adapters are the only kind here that get the container both at load and at show.
 * startShow passes the show extras (the server extras plus any eCpm) to showAd under its
 * serverExtras parameter. Events cover show, click, close, show error and skip, each sent through
 * toConnector.
 */
package com.renberix.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.ADStrategy;

import java.util.Map;

/** Base of the channels' splash adapters. */
public abstract class TBVivaCustomSplashAdapter extends TBVivaAdBaseAdapter {
    public abstract void loadAd(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, ViewGroup viewGroup, Map<String, Object> serverExtras);

    @Override
    void startLoad(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // The local and server extras are passed through unchanged, with the container.
        loadAd(activity, viewGroup, localExtras, serverExtras);
    }

    @Override
    void startShow(Activity activity, ViewGroup viewGroup, ADStrategy strategy, Map<String, Object> showExtras) {
        // The strategy argument is not passed on; only the container and the show extras reach the
        // subtype.
        showAd(activity, viewGroup, showExtras);
    }

    public void callSplashAdShow() {
        toConnector((c, s) -> c.adapterDidStartPlayingAd(this, s));
    }

    public void callSplashAdClick() {
        toConnector((c, s) -> c.adapterDidAdClick(this, s));
    }

    public void callSplashAdClosed() {
        toConnector((c, s) -> c.adapterDidCloseAd(this, s));
    }

    public void callSplashAdShowError(TBVivaAdapterError error) {
        toConnector((c, s) -> c.adapterDidFailToPlayingAd(this, s, error));
    }

    public void callSplashAdSkipped() {
        toConnector((c, s) -> c.adapterDidSkipAd(this, s));
    }
}
