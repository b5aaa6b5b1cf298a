/*
 * Loads draw-style ads through the KsAdSDK load manager and exposes them as a list of
 * TBVivaNativeData entries. loadAd builds a KsScene from the numeric code id and the adapter's
 * bidding settings. The asynchronous callback then wraps each ad in a VivaksExpressDrawAdData,
 * fills nativeAdDataList and reports success or failure to the AdListener. isReady and
 * getNativeAdDataList read that same list, and notifyBiddingResult reads its first entry after a
 * lost bid, so bidding results only reach an ad after a load has succeeded.
 */
package com.renberix.vivaks;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VivaksNativeDrawExpressAd extends VivaksNativeAd {
 private Context context;
 private TBVivaCustomNativeAdapter adAdapter;
 private VivaksNativeAd.AdListener adListener;
 /**
  * Each load clears this list first and the callback then fills it. The listener gets this same
  * instance, so a later loadAd also empties the list that any earlier caller holds.
  */
 private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();

 public VivaksNativeDrawExpressAd(Context context, TBVivaCustomNativeAdapter adAdapter, VivaksNativeAd.AdListener adListener) {
  super();
  this.context = context;
  this.adAdapter = adAdapter;
  this.adListener = adListener;
 }

 @Override
 public List<TBVivaNativeData> getNativeAdDataList() {
  return nativeAdDataList;
 }

 @Override
 public boolean isReady() {
  return nativeAdDataList.size() > 0;
 }

 @Override
 public void loadAd(final String codeId, Map<String, Object> localExtras, Map<String, Object> serverExtra) {
  try {
   // Clearing before the request keeps isReady false until the callback adds entries again.
   nativeAdDataList.clear();
   SGVivaLog.i(getClass().getSimpleName() + " loadAd " + codeId);

   // A non-numeric codeId makes parseLong throw, and the outer catch turns that into an adapter
   // load error carrying the exception message.
   KsScene.Builder builder = new KsScene.Builder(Long.parseLong(codeId));
   // When the bidding type is 0, exactly one ad is requested and the adapter's header-bidding
   // response string is attached; any other type requests getAdCount() ads.
   if (adAdapter.getBiddingType() == 0) {
    builder.adNum(1);
    builder.setBidResponseV2(adAdapter.getHbResponseStr());
   } else {
    builder.adNum(adAdapter.getAdCount());
   }

   KsAdSDK.getLoadManager().loadDrawAd(builder.build(), new KsLoadManager.DrawAdListener() {
    @Override
    public void onError(int code, String msg) {
     TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onError---------:" + code + ":" + msg);
     if (adListener != null) {
      TBVivaAdapterError adapterError = new TBVivaAdapterError(code, msg + " codeId " + codeId);
      adListener.onNativeAdFailToLoad(adapterError);
     }
    }

    @Override
    public void onDrawAdLoad(List<KsDrawAd> ads) {
     if (ads == null || ads.isEmpty()) {
      if (adListener != null) {
       TBVivaAdapterError adapterError = new TBVivaAdapterError(0, "ads is null or size be 0 " + codeId);
       adListener.onNativeAdFailToLoad(adapterError);
      }
      return;
     }
     TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onDrawAdLoad---------" + ads.size());
     int ecpm = 0;
     for (int i = 0; i < ads.size(); i++) {
      KsDrawAd nativeAd = ads.get(i);
      if (nativeAd == null) {
       continue;
      }
      // The reported price is the first nonzero ECPM. For ECPMs 0, 500 and 300 the value stays 0,
      // becomes 500, then keeps 500, so "500" is passed on. If every entry is null, the list stays
      // empty and success is still reported with "0".
      if (ecpm == 0) {
       ecpm = nativeAd.getECPM();
      }

      nativeAd.setBidEcpm(nativeAd.getECPM());
      VivaksExpressDrawAdData vivaksNativeAdData = new VivaksExpressDrawAdData(context, nativeAd, adAdapter);
      nativeAdDataList.add(vivaksNativeAdData);
     }
     if (adListener != null) {
      adListener.onNativeAdLoadSuccess(nativeAdDataList, String.valueOf(ecpm));
     }
    }
   });
  } catch (Throwable error) {
   if (adListener != null) {
    TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), error.getMessage());
    adListener.onNativeAdFailToLoad(adapterError);
   }
  }
 }

 @Override
 public void destroy() {

 }

 @Override
 public void notifyBiddingResult(boolean win, String ecpm) {
  // Only a loss is reported. If ecpm is not an integer string, the stack trace is printed and the
  // reason is sent without a winning ECPM. Only the first entry's ad is reported, with reason code
  // 2, and the cast expects entries built by this class's loadAd.
  if (!win) {
   AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
   try {
    adExposureFailedReason.setWinEcpm(Integer.parseInt(ecpm));
   } catch (Exception e) {
    e.printStackTrace();
   }
   if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
    VivaksExpressDrawAdData vivaksNativeAdData = (VivaksExpressDrawAdData) nativeAdDataList.get(0);
    KsDrawAd nativeAd = vivaksNativeAdData.getKsDrawAd();
    if (nativeAd != null) {
     nativeAd.reportAdExposureFailed(2, adExposureFailedReason);
    }
   }
  }
 }
}
