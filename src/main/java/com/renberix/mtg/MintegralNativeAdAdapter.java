/*
 * Adapts the bid SDK's native ads to the TBViva custom native adapter contract. loadAd reads
 * placementId and unitId from serverExtras. When getBiddingType() is 1, loadAdPrice runs a
 * BidManager auction first and loads with the returned token; otherwise loadNative loads with a
 * null token. loadNative stores the chosen MintegralNativeAd in nativeAdapter, and the lifecycle,
 * destroy, readiness and data-list calls are delegated to that object. Its AdListener callbacks
 * come back here and are forwarded to the base class call* methods, while mBidResponse and
 * mContext are kept for the later win or loss notice.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;
import java.util.Map;

public class MintegralNativeAdAdapter extends TBVivaCustomNativeAdapter implements MintegralNativeAd.AdListener {

    /**
     * Set only when a bid succeeds, so it stays null on the non-bidding path and
     * notifyBiddingResult then sends nothing.
     */
    private BidResponsed mBidResponse;
    private Context mContext;

    /**
     * Null until loadNative picks a supported type, which is why every delegating method
     * null-checks it first.
     */
    private MintegralNativeAd nativeAdapter;

    @Override
    public void onResume(Activity activity) {
        if (nativeAdapter != null) {
            nativeAdapter.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (nativeAdapter != null) {
            nativeAdapter.onPause(activity);
        }
    }

    /**
     * Bidding path: a failed bid ends the load through callLoadFail. A successful bid first
     * reports its price and currency through callLoadBiddingSuccess, and only then starts the real
     * ad load with the bid token.
     */
    private void loadAdPrice(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras, final String unitId, final String placementId) {
        BidManager bidManager = new BidManager(unitId, placementId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                SGVivaLog.i(MintegralNativeAdAdapter.this.getClass().getSimpleName() + " onFailed:" + s);
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s + " unitId " + placementId));
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                SGVivaLog.i(MintegralNativeAdAdapter.this.getClass().getSimpleName() + " onSuccess");
                mBidResponse = bidResponsed;
                String token = bidResponsed.getBidToken();
                String price = bidResponsed.getPrice();
                String cur = bidResponsed.getCur();

                callLoadBiddingSuccess(new BidPrice(price, cur));

                // The token ties the ad load to the auction just won, so the ad must be loaded
                // after the bid result arrives.
                loadNative(context, localExtras, serverExtras, unitId, placementId, token);
            }
        });
        bidManager.bid();
    }

    private void loadNative(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras, String placementId, String unitId, String token) {
        // Type 1 builds the unified implementation from any Context. Type 0 builds the express
        // one, which needs an Activity, so an application or service context fails here before any
        // request is made. Every other value fails at once.
        if (getNativeAdType() == 1) {
            nativeAdapter = new MintegralNativeUnifiedAd(context, this, this);
            nativeAdapter.loadAd(placementId, unitId, localExtras, serverExtras, token);
        } else if (getNativeAdType() == 0) {
            if (context instanceof Activity) {
                nativeAdapter = new MintegralNativeExpressAd((Activity) context, this, this);
                nativeAdapter.loadAd(placementId, unitId, localExtras, serverExtras, token);
            } else {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "mtg express ad with context must be activity"));
            }
        } else {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType"));
        }
    }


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
        // Callers get null, not an empty list, before any load has started and after an
        // unsupported type or context.
        return null;
    }

    @Override
    public boolean isReady() {
        // Any throwable from the delegate is treated as not ready, so a readiness check never
        // propagates an error to the caller.
        try{
            if (nativeAdapter != null) {
                return nativeAdapter.isReady();
            }
        }catch (Throwable e){
            return false;
        }
        return false;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            mContext = context;

            // A null serverExtras, or a non-String value under either key, throws here, and the
            // outer catch reports it as a load failure carrying the exception message.
            String placementId = (String) serverExtras.get("placementId");
            String unitId = (String) serverExtras.get("unitId");

            SGVivaLog.i(this.getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);
            if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(unitId)) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "placementId or unitId is null"));
                return;
            }
            int biddingType = getBiddingType();
            // 1: real-time bidding
            if (biddingType == 1) {
                loadAdPrice(context, localExtras, serverExtras, unitId, placementId);
            } else {
                // Non-bidding path: the load is made without a bid token.
                loadNative(context, localExtras, serverExtras, unitId, placementId, null);
            }
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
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
    public void onNativeAdFailToLoad(TBVivaAdapterError adError) {
        callLoadFail(adError);
    }

    @Override
    public void onNativeAdLoadSuccess(List<TBVivaNativeData> nativeDataList) {
        callLoadSuccess(nativeDataList);
    }


    @Override
    public void notifyBiddingResult(boolean isWin, String reason) {
        // Both the stored bid response and the context saved by loadAd are required. The
        // application context is used so the notice does not depend on the Activity passed to
        // loadAd.
        if (mBidResponse != null && mContext != null) {
            if (isWin) {
                mBidResponse.sendWinNotice(mContext.getApplicationContext());
            } else {
                // The reason argument is not used; every loss is reported with the
                // price-not-highest code.
                mBidResponse.sendLossNotice(mContext.getApplicationContext(), BidLossCode.bidPriceNotHighest());
            }
        }
    }

}
