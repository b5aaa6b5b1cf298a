/*
 * Defines the contract a native ad implementation must meet. VivaksNativeAdAdapter creates one per
 * load and calls loadAd, then reads isReady and getNativeAdDataList, forwards bidding results, and
 * receives the load outcome, with data and price, through AdListener.
 */
package com.renberix.vivaks;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

public abstract class VivaksNativeAd {
    public abstract void destroy();
    public abstract List<TBVivaNativeData> getNativeAdDataList();
    public abstract void loadAd(String placementId,  Map<String, Object> localExtra,Map<String, Object> serverExtra);
    public abstract boolean isReady();
    public abstract void notifyBiddingResult(boolean bidSuccess, String price);

    public interface AdListener {
        void onNativeAdFailToLoad(TBVivaAdapterError adapterError);
        void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAdDataList, String price);
    }
}
