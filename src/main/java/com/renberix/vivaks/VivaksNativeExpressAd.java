/*
 * Loads feed ads with a configurable view width through the KsAdSDK load manager and exposes them
 * as TBVivaNativeData entries. loadAd first reads the width and sound settings from the extras,
 * then builds a KsScene from them and from the adapter's bidding settings. The asynchronous
 * callback applies the sound setting to each ad's video config, wraps the ad in
 * VivaksExpressAdData and adds it to nativeAdDataList before notifying the AdListener. isReady,
 * getNativeAdDataList and notifyBiddingResult all read that list, so bidding results only reach an
 * ad after a load has succeeded.
 */
package com.renberix.vivaks;

import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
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

public class VivaksNativeExpressAd extends VivaksNativeAd {
 private Context context;
 private TBVivaCustomNativeAdapter adAdapter;
 private VivaksNativeAd.AdListener adListener;
 /**
  * The listener gets this same instance, and each loadAd clears it, so holders of an earlier
  * result see it emptied.
  */
 private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();
 /**
  * loadAd sets this and the load callback reads it later. If loadAd runs again before the first
  * callback fires, the first batch gets the newer sound setting.
  */
 private boolean isSoundEnable = false;

 public VivaksNativeExpressAd(Context context, TBVivaCustomNativeAdapter adAdapter, AdListener adListener) {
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
   isSoundEnable = false;
   nativeAdDataList.clear();
   SGVivaLog.i(getClass().getSimpleName() + " loadAd " + codeId);
   // The 1020-pixel default is kept when no width is given, when the width is zero, or when
   // reading the extras fails.
   int expressViewWidth = 1020;
   try {
    Object expressViewWidthObj = localExtras.get("ad_key_width");
    // The width in localExtras is taken as dips and converted to pixels. A value that is not an
    // Integer, or a null localExtras, throws, and the catch restores both defaults.
    if (expressViewWidthObj != null && (int) expressViewWidthObj != 0) {
     expressViewWidth = dipsToIntPixels((int) expressViewWidthObj);
    }

    // Sound is enabled only when autoPlayMuted is exactly the string "0"; a missing key or any
    // other value keeps video muted.
    Object soundEnable = serverExtra.get("autoPlayMuted");
    if (soundEnable != null && soundEnable.equals("0")) {
     isSoundEnable = true;
    } else {
     isSoundEnable = false;
    }
   } catch (Exception e) {
    isSoundEnable = false;
    expressViewWidth = 1020;
   }

   TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-------------expressViewWidth-------:" + expressViewWidth);
   KsScene.Builder builder = new KsScene.Builder(Long.parseLong(codeId)).width(expressViewWidth);
   // When the bidding type is 0, one ad is requested with the adapter's header-bidding response
   // attached; otherwise getAdCount() ads are requested.
   if (adAdapter.getBiddingType() == 0) {
    builder.adNum(1);
    builder.setBidResponseV2(adAdapter.getHbResponseStr());
   } else {
    builder.adNum(adAdapter.getAdCount());
   }

   KsAdSDK.getLoadManager().loadConfigFeedAd(builder.build(), new KsLoadManager.FeedAdListener() {
    @Override
    public void onError(int code, String msg) {
     TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onError---------:" + code + ":" + msg);
     if (adListener != null) {
      TBVivaAdapterError adapterError = new TBVivaAdapterError(code, msg + " codeId " + codeId);
      adListener.onNativeAdFailToLoad(adapterError);
     }
    }

    @Override
    public void onFeedAdLoad(List<KsFeedAd> ads) {
     if (ads == null || ads.isEmpty()) {
      if (adListener != null) {
       TBVivaAdapterError adapterError = new TBVivaAdapterError(0, "ads is null or size be 0 " + codeId);
       adListener.onNativeAdFailToLoad(adapterError);
      }
      return;
     }
     TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onFeedAdLoad---------" + ads.size());
     int ecpm = 0;
     for (int i = 0; i < ads.size(); i++) {
      KsFeedAd nativeAd = ads.get(i);
      if (nativeAd == null) {
       continue;
      }
      // Keeps the first nonzero ECPM: for ECPMs 0, 500 and 300 the listener receives "500". If all
      // entries are null, success is still reported with an empty list and "0".
      if (ecpm == 0) {
       ecpm = nativeAd.getECPM();
      }

      nativeAd.setBidEcpm(nativeAd.getECPM());
      // Every ad gets the sound flag that loadAd worked out, so this must run after the extras are
      // read.
      nativeAd.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder()
              .videoSoundEnable(isSoundEnable)
              .dataFlowAutoStart(true)
              .build());
      VivaksExpressAdData vivaksNativeAdData = new VivaksExpressAdData(context, nativeAd, adAdapter);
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
  // Only a loss is reported. An unparsable ecpm leaves the winning ECPM unset, with the stack
  // trace printed. Only the first entry's ad is reported, with reason code 2, and the cast expects
  // entries built by this class.
  if (!win) {
   AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
   try {
    adExposureFailedReason.setWinEcpm(Integer.parseInt(ecpm));
   } catch (Exception e) {
    e.printStackTrace();
   }
   if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
    VivaksExpressAdData vivaksNativeAdData = (VivaksExpressAdData) nativeAdDataList.get(0);
    KsFeedAd nativeAd = vivaksNativeAdData.getKsFeedAd();
    if (nativeAd != null) {
     nativeAd.reportAdExposureFailed(2, adExposureFailedReason);
    }
   }
  }
 }


 /**
  * Adding 0.5 before truncation rounds to the nearest pixel: 340 dips at density 3.0 gives 1020.5,
  * which becomes 1020 pixels.
  */
 public int dipsToIntPixels(int dips) {
  return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
 }
}
