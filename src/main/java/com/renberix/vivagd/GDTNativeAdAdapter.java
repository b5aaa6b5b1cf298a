/*
 * Connects the custom native-ad framework to the network's ad objects. loadAd picks a template or
 * self-rendered loader from getNativeAdType and getNativeType, stores it in nativeAdapter, and
 * passes itself in as both the adapter and the listener. Load results, clicks, exposures and
 * render failures come back through the GDTNativeAd.AdListener callbacks and are forwarded to the
 * base class's call* methods. destroyAd, isReady, getNativeAdDataList, notifyBiddingResult and
 * onResume delegate to nativeAdapter, and do nothing or return null or false until loadAd has
 * created it.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广点通自渲染和模板广告适配器中间层
 */
public class GDTNativeAdAdapter extends TBVivaCustomNativeAdapter implements GDTNativeAd.AdListener {

    /**
     * Set only by loadAd, and still null before loading or when the type pair is unsupported, so
     * each delegating method checks it first.
     */
    private GDTNativeAd nativeAdapter;

    @Override
    public void destroyAd() {
        if (nativeAdapter != null) {
            nativeAdapter.destroy();
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        if (nativeAdapter != null) {
            return nativeAdapter.getNativeAdDataList();
        }
        // Returns null, not an empty list, when nothing has been loaded.
        return null;
    }

    @Override
    public boolean isReady() {
        // Any throwable from the loader's readiness check is swallowed and reported as not ready.
        try {
            if (nativeAdapter != null) {
                return nativeAdapter.isReady();
            }
        } catch (Throwable throwable) {

        }
        return false;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> extraParams, Map<String, Object> serverExtra) {
        try {
            // A missing key passes null on to the loader; a non-String value makes the cast throw,
            // which the catch below turns into a load failure.
            String placementId = (String) serverExtra.get("placementId");
            int nativeType = getNativeType();
            int nativeAdType = getNativeAdType();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType + ":" + nativeType);

            // Type 0 selects the template loader; type 1 selects the self-rendered loader, passing
            // true for video (nativeType 2) and false for large image (nativeType 1). For example,
            // nativeAdType 1 with nativeType 3 fails at once with "not support nativeType".
            if (nativeAdType == 0) {
                //模板
                nativeAdapter = new GDTNativeExpressAd(context, this, this);
            } else if (nativeAdType == 1) {
                //自渲染
                if (nativeType == 2) {
                    //视频
                    nativeAdapter = new GDTNativeUnifiedAd(context, true, this, this);
                } else if (nativeType == 1) {
                    //大图
                    nativeAdapter = new GDTNativeUnifiedAd(context, false, this, this);
                } else {
                    TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeType");
                    callLoadFail(adapterError);
                    // Returning here keeps the load call below from running on a null
                    // nativeAdapter.
                    return;
                }
            } else {
                TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType");
                callLoadFail(adapterError);
                return;
            }

            nativeAdapter.loadAd(placementId, extraParams, serverExtra);
        } catch (Throwable throwable) {
            SGVivaLog.i(getClass().getSimpleName() + " catch throwable " +throwable);
            // Any throwable from setup or from the loader's own loadAd is reported as a load
            // failure carrying the throwable's message.
            TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage());
            callLoadFail(adapterError);
        }
    }

    @Override
    public void notifyBiddingResult(boolean isWin, String ecpmLevel) {
        SGVivaLog.i(getClass().getSimpleName() + "notifyBiddingResult:" + isWin + ":" + ecpmLevel);
        // A win sends the ecpm level as expectCostPrice; a loss sends it as winPrice along with
        // fixed lossReason and adnId values.
        Map<String, Object> tempMap = new HashMap<String, Object>();
        if (nativeAdapter != null) {
            if (isWin) {
                tempMap.put("expectCostPrice", ecpmLevel);
                nativeAdapter.sendWinNotification(tempMap);
            } else {
                tempMap.put("winPrice", ecpmLevel);
                tempMap.put("lossReason", 1);
                tempMap.put("adnId", 2);
                nativeAdapter.sendLossNotification(tempMap);
            }
        }

    }

    @Override
    public void onADClicked(TBVivaNativeData nativeData) {
        callNativeAdClick(nativeData);
    }

    @Override
    public void onADExposure(TBVivaNativeData nativeData) {
        callNativeAdShow(nativeData);
    }

    @Override
    public void onNativeAdFailToLoad(TBVivaAdapterError error) {
        SGVivaLog.i(getClass().getSimpleName() + " onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }

    @Override
    public void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeADDataList, int ecpmLevel) {
        SGVivaLog.i(getClass().getSimpleName() + " onNativeAdLoadSuccess:" + ecpmLevel);
        if (nativeAdapter != null) {
            // With bidding type 1, the loader's ecpm level is reported as a bid price before the
            // ordinary success call; for example, level 150 becomes BidPrice("150").
            if (getBiddingType() == 1) {
                BidPrice bidPrice = new BidPrice(String.valueOf(ecpmLevel));
                callLoadBiddingSuccess(bidPrice);
            }

        }
        // Success is reported whether or not bidding applies.
        callLoadSuccess(nativeADDataList);
    }

    @Override
    public void onRenderFail(TBVivaAdapterError error) {
        callNativeAdShowError(error);
    }

    @Override
    public void onResume(Activity activity) {
        if (nativeAdapter != null) {
            nativeAdapter.resume(activity);
        }
    }
}
