/*
 * Loads draw-feed express ads through the shared openadsdk TTAdNative from VivattAdapterProxy and
 * hands them to the mediation layer as TBVivaNativeData. loadAd empties the result list and sizes
 * the request from the real screen in dp, unless localExtras gives ad_key_width or ad_key_height.
 * It then wraps each returned TTNativeExpressAd in a VivattExpressDrawAdData and reports success
 * or failure through the AdListener. isReady, getNativeAdDataList, win and loss all read that one
 * list, so they reflect only the latest load, and win and loss reach only its first ad.
 */
package com.renberix.vivatt;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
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
 * Express Draw Ad
 */
public class VivattNativeDrawExpressAd extends VivattNativeAd {

    /**
     * Gives the bidding type and ad count for each request, and is passed to every wrapped ad.
     */
    private TBVivaCustomNativeAdapter adAdapter;
    private AdListener adListener;
    /**
     * Emptied at the start of each loadAd and filled only by the load callback; index 0 is the ad
     * that win and loss report on.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();

    public VivattNativeDrawExpressAd(TBVivaCustomNativeAdapter adAdapter, AdListener listener) {
        this.adAdapter = adAdapter;
        this.adListener = listener;
    }

    /**
     * Returns the full physical display size, which can be larger than the app window the resource
     * metrics describe.
     */
    private DisplayMetrics getRealMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // From API 17 on, Display.getRealMetrics can be called directly.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
            return outMetrics;
        }
        // Older platforms: call getRealMetrics through reflection
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, outMetrics);
        } catch (Exception e) {
            // On failure the error is only logged and the metrics object is returned unfilled, so
            // loadAd then sizes the ad from whatever values it holds.
            SGVivaLog.e(e.getMessage());
        }
        return outMetrics;
    }

    @Override
    public void destroy() {

    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return this.nativeAdDataList;
    }

    @Override
    public boolean isReady() {
        // True once a load has added at least one ad; a later failed load leaves it false, because
        // loadAd clears the list first.
        return nativeAdDataList.size() > 0;
    }

    @Override
    public void loadAd(Context context, final String codeId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Clearing here keeps ads from an earlier load out of this result and out of win and
            // loss.
            nativeAdDataList.clear();
            TTAdNative ttAdNative = VivattAdapterProxy.getTTAdNative();
            // Each call builds a fresh metrics object from the window manager.
            int width = getRealMetrics(context).widthPixels;
            int height = getRealMetrics(context).heightPixels;
            // Screen pixels become whole dp, for example 1080 px at density 3.0 gives 360.5,
            // truncated to 360.
            float expressViewWidth = px2dip(context, width);
            float expressViewHeight = px2dip(context, height);
            try {
                if (localExtras != null) {
                    Object expressViewWidthObject = localExtras.get("ad_key_width");
                    // A missing value or 0 keeps the screen size for that side. The cast needs an
                    // Integer; any other type throws ClassCastException into the catch below.
                    if (expressViewWidthObject != null && (int) expressViewWidthObject != 0) {
                        expressViewWidth = Float.parseFloat(String.valueOf(expressViewWidthObject));
                    }
                    Object expressViewHeightObject = localExtras.get("ad_key_height");
                    if (expressViewHeightObject != null && (int) expressViewHeightObject != 0) {
                        expressViewHeight = Float.parseFloat(String.valueOf(expressViewHeightObject));
                    }
                }
            } catch (Exception e) {
                // The exception is only logged, and any side that was already set before it keeps
                // its new value; for example, a width may already be set when the height cast
                // fails.
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "expressViewWidth:" + e.getMessage());
            }

            TBVivaLogUtil.d(TBVivaLogUtil.TAG, expressViewWidth + "-----expressViewWidth--------expressViewHeight-------:" + expressViewHeight);
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight);
            // Bidding type 1 requests a single ad
            if (adAdapter.getBiddingType() == 1) {
                adSlotBuilder.setAdCount(1);
            } else {
                // Any other bidding type asks for as many ads as the adapter's count.
                adSlotBuilder.setAdCount(adAdapter.getAdCount());
            }
            AdSlot adSlot = adSlotBuilder.build();
            // The result arrives later through this listener, so loadAd returns before the list is
            // filled.
            ttAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onError---------:" + code + ":" + message);
                    if (adListener != null) {
                        // The SDK message is mapped to a reason, and the code id is added to the
                        // text so the failing slot can be traced.
                        TBVivaAdapterError adapterError = new TBVivaAdapterError(code, VivattAdapterProxy.getReason(message), message + " codeId " + codeId);
                        adListener.onNativeAdFailToLoad(adapterError);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads != null && !ads.isEmpty()) {
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onNativeExpressAdLoad---------" + ads.size());
                        Object ecpmLevel = null;
                        for (int i = 0; i < ads.size(); i++) {
                            TTNativeExpressAd nativeExpressAd = ads.get(i);
                            VivattExpressDrawAdData express = new VivattExpressDrawAdData(nativeExpressAd, adAdapter);
                            nativeAdDataList.add(express);
                            // The price comes from the first ad whose media extra info holds a
                            // non-null "price"; later ads are wrapped but not consulted for it.
                            if (ecpmLevel == null) {
                                Map<String, Object> map = nativeExpressAd.getMediaExtraInfo();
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
                            // An empty or null result is treated as a failure, so the listener
                            // never gets a success with no ads.
                            TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "ads is null or size be 0 " + codeId);
                            adListener.onNativeAdFailToLoad(adapterError);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            if (adListener != null) {
                // Catches any Throwable thrown while setting up the request, so a setup problem is
                // reported to the listener instead of reaching the caller.
                TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
                adListener.onNativeAdFailToLoad(adapterError);
            }
        }
    }

    @Override
    public void loss(double winPrice, String reason, String winner) {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            // Only the first loaded ad receives the bidding outcome; the cast holds because this
            // class adds only VivattExpressDrawAdData.
            TTNativeExpressAd expressAd = ((VivattExpressDrawAdData) nativeAdDataList.get(0)).getNativeExpressAd();
            if (expressAd != null) {
                expressAd.loss(winPrice, reason, winner);
            }
        }
    }

    public int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // A density of zero or less is treated as 1, so the division cannot yield infinity or a
        // negative size.
        if (scale <= 0.0f) {
            scale = 1.0f;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void win(double winPrice) {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            TTNativeExpressAd expressAd = ((VivattExpressDrawAdData) nativeAdDataList.get(0)).getNativeExpressAd();
            if (expressAd != null) {
                expressAd.win(winPrice);
            }
        }
    }

}
