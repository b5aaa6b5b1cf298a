package com.renberix.vivatt;

import android.content.Context;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

/**
 * Base of the TT native loaders: load, the loaded ads as TBVivaNativeData, and the bidding result
 * passed on to TT.
 */
public abstract class VivattNativeAd {
    /**
     * codeId is the placementId that VivattNativeAdAdapter reads from serverExtras.
     */
    public abstract void loadAd(Context context, String codeId, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract void destroy();

    public abstract List<TBVivaNativeData> getNativeAdDataList();

    public abstract void win(double price);

    /**
     * The adapter passes reason "1" and a null winner.
     */
    public abstract void loss(double price, String reason, String winner);

    /** A loader's load outcome; the price is TT's "price" extra, or null. */
    public interface AdListener {
        void onNativeAdFailToLoad(TBVivaAdapterError error);

        void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAdDataList, Object price);
    }
}
