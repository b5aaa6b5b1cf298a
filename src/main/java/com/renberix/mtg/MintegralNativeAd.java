/*
 * Defines the contract for Mintegral native ad loaders: load by placement and unit id with local
 * and server extras and a token, pause and resume with an activity, report readiness, expose the
 * loaded TBVivaNativeData list, and release. AdListener carries load results plus exposure and
 * click events for individual ads.
 */
package com.renberix.mtg;

import android.app.Activity;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

public abstract class MintegralNativeAd {
    public abstract void loadAd(String placementId, String unitId, Map<String, Object> localExtras, Map<String, Object> serverExtra, String token);

    public abstract void destroy();

    public abstract void onPause(Activity act);

    public abstract void onResume(Activity act);

    public abstract boolean isReady();

    public abstract List<TBVivaNativeData> getNativeAdDataList();


    public interface AdListener {
        void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAds);

        void onNativeAdFailToLoad(TBVivaAdapterError error);

        void onADExposure(TBVivaNativeData adData);

        void onADClicked(TBVivaNativeData adData);

    }
}
