/*
 * Chooses one TT draw-ad loader and drives it for the framework's native format. loadAd checks the
 * native type and render type, builds the template or self-rendered loader, and hands it this
 * adapter twice: as the framework adapter and as its load listener. The loader answers through
 * onNativeAdFailToLoad or onNativeAdLoadSuccess, which become the framework's load callbacks.
 * Readiness, the data list, destroy and bidding results all go to the same loader field.
 */
package com.renberix.vivatt;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

/**
 * TT native (channel 13): draw ads only (nativeType 2), template-rendered (nativeAdType 0) or
 * self-rendered (1).
 */
public class VivattNativeAdAdapter extends TBVivaCustomNativeAdapter implements VivattNativeAd.AdListener {
    private VivattNativeAd nativeAd;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            String placementId = (String) serverExtras.get("placementId");
            int nativeAdType = getNativeAdType();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType + ":" + getNativeType());
            // Example: nativeType 2 with nativeAdType 3 fails here before any loader exists, and
            // nativeAd keeps its previous value.
            if (getNativeType() != 2 || (nativeAdType != 0 && nativeAdType != 1)) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeType/nativeAdType"));
                return;
            }
            // Render type 0 picks the template loader and 1 picks the self-rendered one.
            nativeAd = nativeAdType == 0 ? new VivattNativeDrawExpressAd(this, this) : new VivattNativeDrawUnifiedAd(this, this);
            nativeAd.loadAd(context, placementId, localExtras, serverExtras);
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "TT loadAd error " + e.getMessage()));
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        // null until a load has created a loader.
        return nativeAd == null ? null : nativeAd.getNativeAdDataList();
    }

    @Override
    public boolean isReady() {
        return nativeAd != null && nativeAd.isReady();
    }

    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /** As the interstitial: a win is told the price paid, a loss the winning price. */
    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        try {
            if (nativeAd != null) {
                // A null or non-numeric price makes parseDouble throw; the catch only logs it and
                // nothing reaches TT. Example: "0.8" calls win(0.8).
                if (win) nativeAd.win(Double.parseDouble(price));
                else nativeAd.loss(Double.parseDouble(price), "1", null);
            }
        } catch (RuntimeException e) {
            SGVivaLog.i(getClass().getSimpleName() + " bad price " + price);
        }
    }

    @Override
    public void onNativeAdFailToLoad(TBVivaAdapterError error) {
        callLoadFail(error);
    }

    /** A client-side bidder reports TT's price ("0" when TT gave none) before the load success. */
    @Override
    public void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAdDataList, Object price) {
        if (getBiddingType() == 1) {
            // String.valueOf keeps the form of TT's price object. A Double 3.2 gives "3.2", an
            // Integer 5 gives "5".
            callLoadBiddingSuccess(new BidPrice(price == null ? "0" : String.valueOf(price)));
        }
        callLoadSuccess(nativeAdDataList);
    }
}
