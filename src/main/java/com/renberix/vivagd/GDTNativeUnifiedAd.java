/*
 * Loads self-rendered native ad data through the com.qq.e NativeUnifiedAD and wraps each result in
 * a GDTNativeAdData for the adapter layer. loadAd clears earlier results and creates the request,
 * with or without the adapter's bid response string depending on bidding type. It then applies
 * video duration limits from serverExtra and requests adAdapter.getAdCount() items. onADLoaded
 * fills nativeAdDataList and reports success with the first non-zero eCPM; an empty result or
 * onNoAD is reported as a load failure. resume and the win and loss notifications walk the same
 * list.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广点通 Native 物料
 */
public class GDTNativeUnifiedAd extends GDTNativeAd {

    private Context mContext;
    private NativeUnifiedAD nativeUnifiedAD;
    private AdListener adListener;
    /**
     * Filled only by onADLoaded and cleared at each loadAd. Every entry is a GDTNativeAdData,
     * which the notification methods cast to.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();

    private TBVivaCustomNativeAdapter adAdapter;
    /**
     * Passed to each GDTNativeAdData created in onADLoaded.
     */
    private boolean isDrawAd;

    public GDTNativeUnifiedAd(Context context, boolean isDrawSelfRenderingAd, TBVivaCustomNativeAdapter adAdapter,
                              AdListener adListener) {
        mContext = context;
        isDrawAd = isDrawSelfRenderingAd;
        this.adAdapter = adAdapter;
        this.adListener = adListener;
    }

    @Override
    public boolean isReady() {
        // True while the latest load has delivered at least one item; loadAd empties the list
        // first.
        if (nativeAdDataList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void loadAd(String placementId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            nativeAdDataList.clear();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            NativeADUnifiedListener nativeADUnifiedListener = new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    SGVivaLog.i(adAdapter.getClass().getSimpleName() + " onADLoad()");
                    if (list != null && !list.isEmpty()) {
                        int ecpm = 0;
                        for (int i = 0; i < list.size(); i++) {
                            NativeUnifiedADData adData = list.get(i);
                            // Every item gets the shared download confirm listener; unlike the
                            // express ad, there is no serverExtra switch.
                            adData.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                            // Each item receives the serverExtra map that was passed to loadAd.
                            GDTNativeAdData gdtNativeAdData = new GDTNativeAdData(adData, adAdapter, serverExtra, isDrawAd);
                            nativeAdDataList.add(gdtNativeAdData);

                            // 获取第一个就好了
                            if (ecpm == 0) {
                                ecpm = adData.getECPM();
                            }
                        }

                        if (adListener != null) {
                            adListener.onNativeAdLoadSuccess(nativeAdDataList, ecpm);
                        }
                    } else {
                        // A null or empty list counts as a failure, with the placement id in the
                        // message.
                        if (adListener != null) {
                            TBVivaAdapterError error = new TBVivaAdapterError(
                                    TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                                    "list is null or size be 0 " + placementId);
                            adListener.onNativeAdFailToLoad(error);
                        }
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    SGVivaLog.i(adAdapter.getClass().getSimpleName() + " onNoAD " + error.getErrorCode() + ":" + error.getErrorMsg());
                    if (adListener != null) {
                        // The detail code comes from GDTAdapterProxy parsing the SDK message.
                        TBVivaAdapterError tbVivaAdapterError =
                                new TBVivaAdapterError(error.getErrorCode(), GDTAdapterProxy.getDetailCode(error.getErrorMsg()), error.getErrorMsg());
                        adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                    }
                }
            };
            // Bidding type 0 adds the adapter's bid response string; other types send the request
            // without it.
            if (adAdapter.getBiddingType() == 0) {
                nativeUnifiedAD =
                        new NativeUnifiedAD(mContext, placementId, nativeADUnifiedListener, adAdapter.getHbResponseStr());
            } else {
                nativeUnifiedAD =
                        new NativeUnifiedAD(mContext, placementId, nativeADUnifiedListener);
            }
            // Runs before loadData so the duration limits apply to this request.
            setVideoOption(nativeUnifiedAD,serverExtra);
            nativeUnifiedAD.loadData(adAdapter.getAdCount());
        } catch (Throwable e) {
            // Any Throwable, such as a null adAdapter or a constructor failure, becomes a load
            // failure carrying its message.
            SGVivaLog.i(getClass().getSimpleName() + " catch throwable " + e);
            if (adListener != null) {
                adListener.onNativeAdFailToLoad(new TBVivaAdapterError(
                        TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
            }
        }
    }
    /**
     * Reads only the duration limits, with the same bounds as the express ad. For example, "3" is
     * ignored, "ten" sets 5, "90" is ignored, and "x" sets 60.
     */
    private void setVideoOption(NativeUnifiedAD native_ad,Map<String, Object> serverExtra) {
        if (serverExtra == null) {
            return;
        }

        Object minVideoDurationO = serverExtra.get("minVideoDuration");
        Object maxVideoDurationO = serverExtra.get("maxVideoDuration");
        if (!TextUtils.isEmpty((CharSequence) minVideoDurationO)) {
            try {
                int minVideoDuration = Integer.parseInt((String) minVideoDurationO);
                if (minVideoDuration >= 5) {
                    native_ad.setMinVideoDuration(minVideoDuration);
                }
            } catch (Exception e) {
                native_ad.setMinVideoDuration(5);
            }

        }
        if (!TextUtils.isEmpty((CharSequence) maxVideoDurationO)) {
            try {
                int maxVideoDuration = Integer.parseInt((String) maxVideoDurationO);
                if (maxVideoDuration <= 60) {
                    native_ad.setMaxVideoDuration(maxVideoDuration);
                }
            } catch (Exception e) {
                native_ad.setMaxVideoDuration(60);
            }
        }
    }

    @Override
    public void destroy() {
        // Drops only the reference to the SDK request; loaded items stay in nativeAdDataList.
        if (nativeUnifiedAD != null) {
            nativeUnifiedAD = null;
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    @Override
    public void resume(Activity activity) {
        // Passes the activity to each GDTNativeAdData; the instanceof check skips entries of any
        // other type.
        if (nativeAdDataList != null) {
            for (TBVivaNativeData tbVivaNativeData : nativeAdDataList) {
                if (tbVivaNativeData instanceof GDTNativeAdData) {
                    GDTNativeAdData gdtNativeAdData = (GDTNativeAdData) tbVivaNativeData;
                    gdtNativeAdData.resume(activity);
                }
            }
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> winReportData) {
        // Sends the win report through each item's NativeUnifiedADData, skipping items whose data
        // is null.
        if (getNativeAdDataList() != null) {
            for (int i = 0; i < getNativeAdDataList().size(); i++) {
                GDTNativeAdData gdtNativeAdData = (GDTNativeAdData) getNativeAdDataList().get(i);
                NativeUnifiedADData nativeUnifiedADData = gdtNativeAdData.getNativeUnifiedADData();
                if (nativeUnifiedADData!= null) {
                    nativeUnifiedADData.sendWinNotification(winReportData);
                }
            }
        }
    }

    @Override
    public void sendLossNotification(Map<String, Object> lossReportData) {
        // Same as sendWinNotification, using the loss report.
        if (getNativeAdDataList() != null) {
            for (int i = 0; i < getNativeAdDataList().size(); i++) {
                GDTNativeAdData gdtNativeAdData = (GDTNativeAdData) getNativeAdDataList().get(i);
                NativeUnifiedADData nativeUnifiedADData = gdtNativeAdData.getNativeUnifiedADData();
                if ( nativeUnifiedADData!= null) {
                    nativeUnifiedADData.sendLossNotification(lossReportData);
                }
            }
        }
    }
}
