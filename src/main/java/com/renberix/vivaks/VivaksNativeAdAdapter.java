/*
 * Connects the framework's custom native adapter to a VivaksNativeAd implementation that is picked
 * at load time. loadAd removes a trailing L or l from placementId. It then uses getNativeAdType
 * and getNativeType to pick an express, draw-express or unified implementation, stores it, and
 * starts its load. Unsupported combinations fail at once through callLoadFail. The implementation
 * reports back through AdListener. On success the bid price is reported first when the bidding
 * type is 1. Ad data, readiness, bidding results and destruction all go to the stored instance.
 */
package com.renberix.vivaks;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

public class VivaksNativeAdAdapter extends TBVivaCustomNativeAdapter implements VivaksNativeAd.AdListener {
    /**
     * Holds the instance picked by the latest supported loadAd, and is null until then.
     */
    private VivaksNativeAd nativeAdAdapter;
    @Override
    public void destroyAd() {
        if(nativeAdAdapter != null) {
            nativeAdAdapter.destroy();
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        if(nativeAdAdapter != null) {
            return nativeAdAdapter.getNativeAdDataList();
        }
        // With no stored instance there is no data, so null is returned rather than an empty list.
        return null;
    }

    @Override
    public boolean isReady() {
        // Throwables from the readiness check are discarded, and the ad counts as not ready.
        try {
            if(nativeAdAdapter != null) {
                return nativeAdAdapter.isReady();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra,Map<String, Object> serverExtra) {
        try {
            VivaksNativeAd vivaksNativeAd = null;
            // A missing or non-String placementId throws here. The catch below reports it as a
            // load failure carrying the exception message.
            String placementId = (String) serverExtra.get("placementId");
            if(placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            int nativeType = getNativeType();
            int nativeAdType = getNativeAdType();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType + ":" + nativeType);
            // nativeAdType 0 with nativeType 1 picks express, and 0 with 2 picks draw express; any
            // other nativeType fails. nativeAdType 1 picks unified whatever nativeType is. Any
            // other nativeAdType fails.
            if (nativeAdType == 0) {
                if (nativeType == 1) {
                    vivaksNativeAd = new VivaksNativeExpressAd(context, this, this);
                } else if(nativeType == 2) {
                    vivaksNativeAd = new VivaksNativeDrawExpressAd(context, this, this);
                }
                else {
                    TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeType");
                    callLoadFail(adapterError);
                    // Returning here skips the assignment below, so the field keeps whatever
                    // instance an earlier load stored.
                    return;
                }
                nativeAdAdapter = vivaksNativeAd;
                nativeAdAdapter.loadAd(placementId, localExtra, serverExtra);
            } else if (nativeAdType == 1) {
                vivaksNativeAd = new VivaksNativeUnifiedAd(context, this, this);
                nativeAdAdapter = vivaksNativeAd;
                nativeAdAdapter.loadAd(placementId, localExtra, serverExtra);
            } else {
                TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType");
                callLoadFail(adapterError);
            }
        } catch (Throwable e) {
            SGVivaLog.e("ks load ", e);
            TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
            callLoadFail(adapterError);
        }
    }

    @Override
    public void notifyBiddingResult(boolean bidSuccess, String price) {
        SGVivaLog.i(getClass().getSimpleName()+" notifyBiddingResult " + bidSuccess + ":" + price);
        if(nativeAdAdapter != null) {
            nativeAdAdapter.notifyBiddingResult(bidSuccess, price);
        }
    }

    @Override
    public void onNativeAdFailToLoad(TBVivaAdapterError adapterError) {
        callLoadFail(adapterError);
    }

    @Override
    public void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeAdDataList, String price) {
        // The bid price is sent before callLoadSuccess, and only when an instance is stored and
        // getBiddingType is 1. Otherwise just the data list is delivered.
        if(nativeAdAdapter != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(price));
        }
        callLoadSuccess(nativeAdDataList);
    }
}
