/*
 * Video adapters (reward and interstitial) load with only an Activity and extras, with no
 * container. At show they receive the strategy's getOption() map as show options and the extras
 * from showInnerAd. Playback events (start, click, close, complete, error, skip) each go to the
 * connector through toConnector.
 */
package com.renberix.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.ADStrategy;

import java.util.HashMap;
import java.util.Map;

/** What reward and interstitial adapters share: both are driven by VideoAdController. */
public abstract class TBVivaCustomVideoAdapter extends TBVivaAdBaseAdapter {
    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, HashMap<String, String> showOptions, Map<String, Object> serverExtras);

    @Override
    void startLoad(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // The ViewGroup is dropped.
        loadAd(activity, localExtras, serverExtras);
    }

    @Override
    void startShow(Activity activity, ViewGroup viewGroup, ADStrategy strategy, Map<String, Object> showExtras) {
        // Show options come from strategy.getOption(); the extras carry the server extras plus any
        // eCpm added by showInnerAd.
        showAd(activity, strategy.getOption(), showExtras);
    }

    public void callVideoAdShow() {
        toConnector((c, s) -> c.adapterDidStartPlayingAd(this, s));
    }

    public void callVideoAdClick() {
        toConnector((c, s) -> c.adapterDidAdClick(this, s));
    }

    public void callVideoAdClosed() {
        toConnector((c, s) -> c.adapterDidCloseAd(this, s));
    }

    public void callVideoAdPlayComplete() {
        toConnector((c, s) -> c.adapterDidPlayEndAd(this, s));
    }

    public void callVideoAdPlayError(TBVivaAdapterError error) {
        toConnector((c, s) -> c.adapterDidFailToPlayingAd(this, s, error));
    }

    public void callVideoAdSkipped() {
        toConnector((c, s) -> c.adapterDidSkipAd(this, s));
    }
}
