/*
 * Loads native ads through the KsAdSDK load manager and exposes them as TBVivaNativeData entries.
 * loadAd builds a KsScene from the numeric code id and the adapter's bidding settings. The
 * asynchronous callback wraps each ad, together with serverExtra, in VivaksNativeAdData, fills
 * nativeAdDataList and notifies the AdListener. isReady, getNativeAdDataList and
 * notifyBiddingResult read that list, so a lost bid only reaches an ad after a successful load.
 */
package com.renberix.vivaks;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VivaksNativeUnifiedAd extends VivaksNativeAd {
 private Context context;
 private TBVivaCustomNativeAdapter adAdapter;
 private VivaksNativeAd.AdListener adListener;
 /**
  * The listener receives this same instance, and each loadAd clears it before refilling.
  */
 private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();

 public VivaksNativeUnifiedAd(Context context, TBVivaCustomNativeAdapter adAdapter, AdListener adListener) {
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
 public void loadAd(final String codeId, Map<String, Object> localExtras, final Map<String, Object> serverExtra) {
  try {
   nativeAdDataList.clear();
   SGVivaLog.i(getClass().getSimpleName() + " loadAd " + codeId);
   // A non-numeric codeId throws here; the catch logs it through SGVivaLog and reports an adapter
   // load error with the exception message.
   KsScene.Builder builder = new KsScene.Builder(Long.parseLong(codeId));
   // When the bidding type is 0, one ad is requested with the header-bidding response attached;
   // otherwise getAdCount() ads are requested.
   if (adAdapter.getBiddingType() == 0) {
    builder.adNum(1);
    builder.setBidResponseV2(adAdapter.getHbResponseStr());
   } else {
    builder.adNum(adAdapter.getAdCount());
   }

   KsAdSDK.getLoadManager().loadNativeAd(builder.build(), new KsLoadManager.NativeAdListener() {
    @Override
    public void onError(int code, String msg) {
     if (adListener != null) {
      TBVivaAdapterError adapterError = new TBVivaAdapterError(code, msg + " codeId " + codeId);
      adListener.onNativeAdFailToLoad(adapterError);
     }
    }

    @Override
    public void onNativeAdLoad(List<KsNativeAd> ads) {
     // An empty or null result is reported with the adapter load error code.
     if (ads == null || ads.isEmpty()) {
      if (adListener != null) {
       TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adList is null or size be 0 " + codeId);
       adListener.onNativeAdFailToLoad(adapterError);
      }
      return;
     }

     int ecpm = 0;
     for (int i = 0; i < ads.size(); i++) {
      KsNativeAd nativeAd = ads.get(i);
      if (nativeAd == null) {
       continue;
      }
      // The first nonzero ECPM wins: for ECPMs 0, 500 and 300 the listener receives "500", and if
      // all entries are null it receives "0" with an empty list.
      if (ecpm == 0) {
       ecpm = nativeAd.getECPM();
      }
      nativeAd.setBidEcpm(nativeAd.getECPM());
      VivaksNativeAdData vivaksNativeAdData = new VivaksNativeAdData(context, nativeAd, adAdapter, serverExtra);
      nativeAdDataList.add(vivaksNativeAdData);
     }
     if (adListener != null) {
      adListener.onNativeAdLoadSuccess(nativeAdDataList, String.valueOf(ecpm));
     }
    }
   });
  } catch (Throwable e) {
   SGVivaLog.e("ks load ", e);
   if (adListener != null) {
    TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
    adListener.onNativeAdFailToLoad(adapterError);
   }
  }
 }

 @Override
 public void destroy() {

 }

 @Override
 public void notifyBiddingResult(boolean win, String ecpm) {
  // Only a loss is reported. An unparsable ecpm leaves the winning ECPM unset. Only the first
  // entry's ad is reported, with reason code 2, and the cast expects entries built by this class.
  if (!win) {
   AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
   try {
    adExposureFailedReason.setWinEcpm(Integer.parseInt(ecpm));
   } catch (Exception e) {
    e.printStackTrace();
   }
   if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
    VivaksNativeAdData vivaksNativeAdData = (VivaksNativeAdData) nativeAdDataList.get(0);
    KsNativeAd nativeAd = vivaksNativeAdData.getKsNativeAd();
    if (nativeAd != null) {
     nativeAd.reportAdExposureFailed(2, adExposureFailedReason);
    }
   }
  }
 }
}
