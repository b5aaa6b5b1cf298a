/*
 * Declares the operations a GDT native ad loader must offer: loading by placement id with extras,
 * a readiness check, resume and destroy, access to the loaded ad data, and win or loss reporting
 * for bidding.
 */
package com.renberix.vivagd;

import android.app.Activity;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

public abstract class GDTNativeAd {
    public abstract void loadAd(String placementId, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract void resume(Activity activity);

    public abstract void destroy();

    public abstract List<TBVivaNativeData> getNativeAdDataList();

    public abstract void sendWinNotification(Map<String, Object> winReportData);

    public abstract void sendLossNotification(Map<String, Object> lossReportData);

    /**
     * Callbacks from a loader back to its owner; a successful load delivers the ad data together
     * with an integer eCPM.
     */
    public interface AdListener {
        void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAdDataList,int ecpm);

        void onNativeAdFailToLoad(TBVivaAdapterError tbVivaAdapterError);

        void onADClicked(TBVivaNativeData nativeData);

        void onADExposure(TBVivaNativeData nativeData);

        void onRenderFail(TBVivaAdapterError tbVivaAdapterError);

    }
}
