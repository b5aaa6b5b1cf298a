/*
 * Adapts native ads to the renberix custom native adapter through NativeAdLoader: loadAd creates a
 * loader, the loader's results arrive through the LoadListener methods, and those become bid price
 * and load reports on the base class. Only native ad type 1 is accepted. Readiness, the ad list,
 * bidding notices and release all go through the current loader, and each gives a neutral result
 * (false, null or no action) while it is null.
 */
package com.renberix.sdk.adapter;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.vivasg.sdk.SGVivaAdBiddingLossReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native advertising adapter page
 */
public class NativeAdapter extends TBVivaCustomNativeAdapter implements BaseNativeLoader.LoadListener {

    private NativeAdLoader nativeAdLoader;
    @Override
    public void onLoadFail(TBVivaAdapterError error) {
        //Request Unsuccessful Callback
        SGVivaLog.i(getClass().getSimpleName() + " onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }

    @Override
    public void onLoadSuccess(List<TBVivaNativeData> dataList, String price) {
        //Request Success callback
        SGVivaLog.i(getClass().getSimpleName() + " onNativeAdLoadSuccess:" + price);
        // In bidding type 1 the price is reported before load success, so the bid price is known
        // when success arrives.
        if (nativeAdLoader != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(price));
        }
        callLoadSuccess(dataList);

    }

    //Adapter Destruction
    @Override
    public void destroyAd() {
        if (nativeAdLoader != null) {
            nativeAdLoader.release();
            nativeAdLoader = null;
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        // Returns null, not an empty list, when no loader exists.
        if(nativeAdLoader!=null){
            return nativeAdLoader.getAds();
        }else {
            return null;
        }
    }


    @Override
    public boolean isReady() {
        if (nativeAdLoader != null) {
            // Ready means the loader currently holds ads.
            return nativeAdLoader.hasAds();
        }
        return false;
    }
    @Override
    public void loadAd(Context context, Map<String, Object> map, Map<String, Object> mapBody) {
        try {
        String placementId = (String) mapBody.get("placementId");
            int nativeAdType = getNativeAdType();
        SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType);
            // Any native ad type other than 1 fails the load without creating a loader.
            if (nativeAdType == 1) {
        // This adapter is passed to the loader twice; it implements BaseNativeLoader.LoadListener,
        // so load results come back to onLoadSuccess and onLoadFail.
        nativeAdLoader = new NativeAdLoader(this, this);
        nativeAdLoader.startLoad(placementId, map, mapBody);
            } else {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType"));
            }
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean win, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + win + ":" + price);
        // Same notice data as the interstitial adapter: price and CNY, plus the low-price reason
        // and a fixed ADN_ID on a loss.
        Map<String, Object> data = new HashMap<>();
        if (nativeAdLoader != null) {
            if (win) {
                data.put("AUCTION_PRICE", price);
                data.put("CURRENCY", "CNY");
                nativeAdLoader.reportWin(data);
            } else {

                data.put("AUCTION_PRICE", price);
                data.put("CURRENCY", "CNY");
                data.put("LOSS_REASON", SGVivaAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                data.put("ADN_ID", "10001");
                nativeAdLoader.reportLoss(data);
            }
    }
    }
}
