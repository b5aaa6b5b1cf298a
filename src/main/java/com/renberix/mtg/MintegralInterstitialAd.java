/*
 * Defines the contract each Mintegral interstitial variant meets: load by placement and unit id,
 * report readiness, show on an activity, and release. Variants report outcomes through AdListener,
 * which MintegralInterstitialAdapter implements and passes to each variant it creates.
 */
package com.renberix.mtg;

import android.app.Activity;

import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.Map;

public abstract  class MintegralInterstitialAd {

    public abstract void loadAd(String placementId, String unitId, Map<String, Object> tbParams);

    public abstract boolean isReady();

    public abstract void showAd(Activity activity,  Map<String, Object> map);

    public abstract void destroy();

    public interface AdListener {
        void onInterstitialAdLoadSuccess();

        void onInterstitialAdFailToLoad(TBVivaAdapterError error);

        void onInterstitialAdPlayEnd();

        void onInterstitialAdStartPlaying();

        void onInterstitialAdFailToPlaying(TBVivaAdapterError error);

        void onInterstitialAdClose(boolean clickCtaToClose);

        void onInterstitialAdClick();

        void onInterstitialAdPreLoadSuccess();
    }
}
