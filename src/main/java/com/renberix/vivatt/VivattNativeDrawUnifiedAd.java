/*
 * Loads unified draw-feed ads (TTDrawFeedAd) through the shared TTAdNative and wraps each in a
 * VivattNativeDrawAdData for the mediation layer. loadAd empties the result list and builds one
 * AdSlot with a fixed image size and the adapter's ad count. The DrawFeedAdListener then fills the
 * list and reports either success with the first available price or failure through the
 * AdListener. isReady, getNativeAdDataList, win and loss read that same list, with win and loss
 * reaching only its first ad.
 */
package com.renberix.vivatt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unified Draw Ad
 */
public class VivattNativeDrawUnifiedAd extends VivattNativeAd {

    private TBVivaCustomNativeAdapter adAdapter;
    private AdListener adListener;
    /**
     * Holds only the ads of the latest load, emptied at the start of each loadAd; index 0 is the
     * ad that win and loss report on.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();

    public VivattNativeDrawUnifiedAd(TBVivaCustomNativeAdapter adAdapter, AdListener listener) {
        this.adAdapter = adAdapter;
        this.adListener = listener;
    }

    @Override
    public void destroy() {
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return nativeAdDataList;
    }


    @Override
    public boolean isReady() {
        // True once a load has added at least one ad, and false again after a failed reload.
        return nativeAdDataList.size() > 0;
    }

    @Override
    public void loadAd(Context context, final String codeId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Clears earlier ads so a failed or empty load leaves nothing for isReady, win or
            // loss.
            nativeAdDataList.clear();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + codeId);
            TTAdNative ttAdNative = VivattAdapterProxy.getTTAdNative();
            // The image size is a fixed portrait 1080x1920 px (9:16). It depends on neither the
            // device screen nor localExtras.
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setImageAcceptedSize(1080, 1920)
                    .setSupportDeepLink(true)
                    .setUserID("");
            // Bidding type 1 requests a single ad
            if (adAdapter.getBiddingType() == 1) {
                adSlotBuilder.setAdCount(1);
            } else {
                // Any bidding type other than 1 asks for the adapter's ad count.
                adSlotBuilder.setAdCount(adAdapter.getAdCount());
            }
            AdSlot adSlot = adSlotBuilder.build();
            // The ads arrive asynchronously, so loadAd returns before the list is filled.
            ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (adListener != null) {
                        // The SDK message is mapped to a reason, and the code id is added to the
                        // text to identify the failing slot.
                        TBVivaAdapterError adapterError = new TBVivaAdapterError(code, VivattAdapterProxy.getReason(message), message + " codeId " + codeId);
                        adListener.onNativeAdFailToLoad(adapterError);
                    }
                }

                @Override
                public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                    if (ads != null && !ads.isEmpty()) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-------------onFeedAdLoad-----------" + ads.size());
                        Object ecpmLevel = null;
                        for (int i = 0; i < ads.size(); i++) {
                            TTDrawFeedAd ad = ads.get(i);
                            VivattNativeDrawAdData nativeAdData = new VivattNativeDrawAdData(ad, adAdapter);
                            nativeAdDataList.add(nativeAdData);
                            // The price comes from the first ad whose media extra info has a
                            // non-null "price"; every ad is still wrapped and added.
                            if (ecpmLevel == null) {
                                Map<String, Object> map = ad.getMediaExtraInfo();
                                if (map != null) {
                                    ecpmLevel = map.get("price");
                                }
                            }
                        }
                        if (adListener != null) {
                            adListener.onNativeAdLoadSuccess(nativeAdDataList, ecpmLevel);
                        }
                    } else {
                        if (adListener != null) {
                            // A null or empty result is reported as an adapter load failure
                            // instead of a success with no ads.
                            TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "ads is null or size be 0 " + codeId);
                            adListener.onNativeAdFailToLoad(adapterError);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            if (adListener != null) {
                // Any Throwable from building or sending the request is turned into a load failure
                // for the listener.
                TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
                adListener.onNativeAdFailToLoad(adapterError);
            }
        }
    }

    @Override
    public void loss(double winPrice, String reason, String winner) {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            // Only the first ad gets the loss notice; the cast holds because loadAd adds only
            // VivattNativeDrawAdData.
            TTFeedAd ttFeedAd = ((VivattNativeDrawAdData) nativeAdDataList.get(0)).getTtFeedAd();
            if (ttFeedAd != null) {
                ttFeedAd.loss(winPrice, reason, winner);
            }
        }
    }

    @Override
    public void win(double winPrice) {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            // Reports the winning price for the first ad only; the call does nothing when no ad
            // has loaded.
            TTFeedAd ttFeedAd = ((VivattNativeDrawAdData) nativeAdDataList.get(0)).getTtFeedAd();
            if (ttFeedAd != null) {
                ttFeedAd.win(winPrice);
            }
        }
    }

}
