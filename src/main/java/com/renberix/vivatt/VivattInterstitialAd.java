/*
 * Declares the operations each interstitial-style ad wrapper provides: loading, a readiness check,
 * showing, destroying, and reporting a bid win or loss with its price.
 */
package com.renberix.vivatt;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class VivattInterstitialAd {

    public abstract void loadAd(String placeId, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract void showAd(Activity activity, HashMap<String, String> showExtras, Map<String, Object> serverExtras);

    public abstract void destroy();

    public abstract void win(double price);

    public abstract void loss(double price, String reason, String winner);
}
