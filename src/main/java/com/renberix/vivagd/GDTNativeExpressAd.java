/*
 * Loads template-rendered native ads through the com.qq.e NativeExpressAD and hands them to the
 * adapter layer as a list of TBVivaNativeData. loadAd clears earlier results and reads an optional
 * view size from localExtra. It then creates the NativeExpressAD, with or without the adapter's
 * bid response string, applies video and download options from serverExtra, and requests
 * adapter.getAdCount() ads. The listener fills nativeAdDataList with one GDTExpressAdData per
 * returned view and reports success with the first non-zero eCPM. Later click, exposure, close and
 * render events go to the entry whose view equals the one the SDK passes back.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GDTNativeExpressAd extends GDTNativeAd {
    private NativeExpressAD nativeExpressAD;
    /**
     * Filled only by onADLoaded and cleared at the start of each loadAd. Every entry is a
     * GDTExpressAdData, which the event handlers and the win and loss notifications cast to.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();
    /**
     * Set by setVideoOption from serverExtra before the request, and read in onADLoaded to decide
     * whether each view gets the shared download confirm listener.
     */
    private boolean showDownloadDialog = false;
    private Context mContext;
    private GDTNativeAd.AdListener adListener;
    /**
     * Supplies the bidding type, bid response string, ad count and ad info. loadAd dereferences it
     * without a check, so a null value ends in the catch block as a load failure.
     */
    private TBVivaCustomNativeAdapter adapter;

    public GDTNativeExpressAd(Context context,
                              TBVivaCustomNativeAdapter tbVivaCustomNativeAdapter,
                              GDTNativeAd.AdListener adListener) {
        this.mContext = context;
        this.adapter = tbVivaCustomNativeAdapter;
        this.adListener = adListener;
    }

    @Override
    public boolean isReady() {
        // True once a load has delivered at least one ad. A new loadAd empties the list, so it
        // stays false until the next onADLoaded.
        return nativeAdDataList.size() > 0;
    }

    @Override
    public void loadAd(String placementId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Both resets come first so results and the download flag from an earlier load do not
            // carry into this one; setVideoOption sets the flag again later.
            nativeAdDataList.clear();
            showDownloadDialog = false;
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId);

            // 获取native view的大小
            int viewWidth = -1;
            // These defaults go to ADSize unchanged when localExtra is null or holds no non-zero
            // value for a key. For example, a width of 0 keeps -1.
            int viewHeight = -2;
            if (localExtra != null) {
                try {
                    Object value = localExtra.get("ad_key_width");
                    int width = -1;
                    // A missing or zero value keeps the default. A value that is not an Integer
                    // throws ClassCastException, which the empty catch below swallows so loading
                    // continues.
                    if (value != null && (int) value != 0) {
                        width = (int) value;
                    }
                    value = localExtra.get("ad_key_height");
                    if (value != null && (int) value != 0) {
                        viewHeight = (int) value;
                    }
                    // the width only applies once both values were read successfully
                    viewWidth = width;
                } catch (Exception e) {

                }
            }
            TBVivaLogUtil.d(TBVivaLogUtil.TAG,  viewWidth + "-----expressViewWidth--------expressViewHeight-------:" + viewHeight);
            // The callbacks run after loadAD returns and all work on the shared nativeAdDataList,
            // so events can only be matched once onADLoaded has stored the current views.
            NativeExpressAD.NativeExpressADListener nativeExpressADListener = new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onADLoad()");

                    if (list != null && !list.isEmpty()) {
                        // Keeps the first non-zero eCPM. For example, views reporting 0, 150 and
                        // 90 give 150; if all report 0, success is sent with 0.
                        int ecpm = 0;
                        for (int i = 0; i < list.size(); i++) {
                            NativeExpressADView nativeExpressADView = list.get(i);
                            // The flag is read at callback time, so it holds the value
                            // setVideoOption set for this request.
                            if (nativeExpressADView != null && showDownloadDialog) {
                                nativeExpressADView.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                            }
                            GDTExpressAdData gdtExpressAdData = new GDTExpressAdData(nativeExpressADView, adapter);
                            nativeAdDataList.add(gdtExpressAdData);

                            if (ecpm == 0) {
                                ecpm = nativeExpressADView.getECPM();
                            }
                        }

                        if (adListener != null) {
                            adListener.onNativeAdLoadSuccess(nativeAdDataList, ecpm);
                        }
                    } else {
                        // A null or empty list is reported as a load failure rather than a success
                        // with no ads.
                        TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onADLoaded---------" + (list == null ? 0 : list.size()));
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
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onNoAD---------" + error.toString());
                    if (adListener != null) {
                        // The SDK code and message are passed on, plus a detail code that
                        // GDTAdapterProxy derives from the message.
                        TBVivaAdapterError tbVivaAdapterError =
                                new TBVivaAdapterError(error.getErrorCode(), GDTAdapterProxy.getDetailCode(error.getErrorMsg()), error.getErrorMsg());
                        adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onADClicked---------" + nativeExpressADView.toString());
                    // Looks up the entry by equals against each stored view. The entry's click
                    // handling and adListener are only called when adapter is non-null, since the
                    // ad info comes from it.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            TBVivaNativeData tbVivaNativeData = nativeAdDataList.get(i);
                            GDTExpressAdData gdtExpressAdData = (GDTExpressAdData) tbVivaNativeData;
                            NativeExpressADView expressAdView = (NativeExpressADView) (gdtExpressAdData.getExpressAdView());
                            if (expressAdView != null && expressAdView.equals(nativeExpressADView)) {
                                if (adapter != null) {
                                    gdtExpressAdData.onADClicked(adapter.getAdInFo());
                                    if (adListener != null){
                                        adListener.onADClicked(tbVivaNativeData);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onADExposure---------" + nativeExpressADView.toString());
                    // Uses the same lookup as clicks; the exposure reaches the entry and
                    // adListener only when adapter is non-null.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            TBVivaNativeData tbVivaNativeData = nativeAdDataList.get(i);
                            GDTExpressAdData gdtExpressAdData = (GDTExpressAdData) tbVivaNativeData;
                            NativeExpressADView expressAdView = (NativeExpressADView) (gdtExpressAdData.getExpressAdView());
                            if (expressAdView != null && expressAdView.equals(nativeExpressADView)) {
                                if (adapter != null) {
                                    gdtExpressAdData.onADExposure(adapter.getAdInFo());
                                    if (adListener != null){
                                        adListener.onADExposure(tbVivaNativeData);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onADClosed---------" + nativeExpressADView.toString());
                    // Closing needs no ad info, so the matching entry is notified even when
                    // adapter is null, and adListener is not told.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            GDTExpressAdData gdtExpressAdData = (GDTExpressAdData) nativeAdDataList.get(i);
                            NativeExpressADView expressAdView = (NativeExpressADView) (gdtExpressAdData.getExpressAdView());
                            if (expressAdView != null && expressAdView.equals(nativeExpressADView)) {
                                gdtExpressAdData.onADClosed();
                            }
                        }
                    }
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onRenderSuccess---------" + nativeExpressADView.toString());
                    // Render success goes only to the matching entry, together with the view, and
                    // only when adapter is non-null; adListener gets no callback here.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            GDTExpressAdData gdtExpressAdData = (GDTExpressAdData) nativeAdDataList.get(i);
                            NativeExpressADView expressAdView = (NativeExpressADView) (gdtExpressAdData.getExpressAdView());
                            if (expressAdView != null && expressAdView.equals(nativeExpressADView)) {
                                if (adapter != null) {
                                    gdtExpressAdData.onRenderSuccess(adapter.getAdInFo(), nativeExpressADView);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onRenderFail---------" + nativeExpressADView.toString());
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            GDTExpressAdData gdtExpressAdData = (GDTExpressAdData) nativeAdDataList.get(i);
                            NativeExpressADView expressAdView = (NativeExpressADView) (gdtExpressAdData.getExpressAdView());
                            if (expressAdView != null && expressAdView.equals(nativeExpressADView)) {
                                if (adapter != null) {
                                    gdtExpressAdData.onRenderFail(adapter.getAdInFo(), nativeExpressADView);
                                    if (adListener != null) {
                                        // Render failure is reported with the play error code, not
                                        // the load code, because loading has already succeeded by
                                        // this point.
                                        TBVivaAdapterError error = new TBVivaAdapterError(
                                                TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "vivagd onRenderFail");
                                        adListener.onRenderFail(error);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    // do nothing ~
                }
            };
            // Bidding type 0 passes the adapter's bid response string to the SDK; any other type
            // creates a request without it.
            if (adapter.getBiddingType() == 0) {
                nativeExpressAD =
                        new NativeExpressAD(mContext, new ADSize(viewWidth, viewHeight), placementId, nativeExpressADListener, adapter.getHbResponseStr());
            } else {
                nativeExpressAD =
                        new NativeExpressAD(mContext, new ADSize(viewWidth, viewHeight), placementId, nativeExpressADListener);
            }
            // Options are applied after construction and before loadAD, so this request and the
            // later onADLoaded see them.
            setVideoOption(nativeExpressAD,serverExtra);
            nativeExpressAD.loadAD(adapter.getAdCount());
        } catch (Throwable e) {
            // Any Throwable during setup, such as a null adapter or a failing SDK constructor,
            // becomes a load failure carrying the exception's message.
            SGVivaLog.i(getClass().getSimpleName() + " catch throwable " + e);
            if (adListener != null) {
                adListener.onNativeAdFailToLoad(new TBVivaAdapterError(
                        TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Returns at once for a null serverExtra. showDownloadDialog then stays false from loadAd, and
     * no video option or duration is set.
     */
    private void setVideoOption(NativeExpressAD native_ad,Map<String, Object> serverExtra) {
        if (serverExtra == null) {
            return;
        }
        Object value = serverExtra.get("showDownloadDialog");
        // Only the string "1" turns the dialog on; any other value, or no entry, turns it off.
        if (value != null && value.equals("1")) {
            showDownloadDialog = true;
        } else {
            showDownloadDialog = false;
        }


        Object autoPlayPolicy = serverExtra.get("autoPlayPolicy");
        Object autoPlayMuted = serverExtra.get("autoPlayMuted");
        Object detailPageMuted = serverExtra.get("detailPageMuted");
        VideoOption.Builder builder = new VideoOption.Builder();
        // Only WIFI, ALWAYS and NEVER are matched, and the match is case-sensitive; other text
        // leaves the builder's policy unset.
        if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
            if (autoPlayPolicy.equals("WIFI")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
            } else if (autoPlayPolicy.equals("ALWAYS")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            } else if (autoPlayPolicy.equals("NEVER")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
            }
        }
        // "1" mutes, "0" unmutes, and any other text leaves the builder default. detailPageMuted
        // below follows the same rule.
        if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
            if (autoPlayMuted.equals("1")) {
                builder.setAutoPlayMuted(true);
            } else {
                if (autoPlayMuted.equals("0")) {
                    builder.setAutoPlayMuted(false);
                }
            }
        }
        if (!TextUtils.isEmpty((CharSequence) detailPageMuted)) {
            if (detailPageMuted.equals("1")) {
                builder.setDetailPageMuted(true);
            } else {
                if (detailPageMuted.equals("0")) {
                    builder.setDetailPageMuted(false);
                }
            }
        }

        // The built option is applied whenever serverExtra is non-null, even if none of the three
        // keys was present.
        VideoOption videoOption = builder.build();
        native_ad.setVideoOption(videoOption);

        Object minVideoDurationO = serverExtra.get("minVideoDuration");
        Object maxVideoDurationO = serverExtra.get("maxVideoDuration");
        if (!TextUtils.isEmpty((CharSequence) minVideoDurationO)) {
            try {
                int minVideoDuration = Integer.parseInt((String) minVideoDurationO);
                // Values below 5 are ignored, and text that fails to parse sets 5. For example,
                // "10" gives 10, "3" changes nothing, and "ten" gives 5.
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
                // Values above 60 are ignored, and text that fails to parse sets 60. For example,
                // "30" gives 30, "90" changes nothing, and "x" gives 60.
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
        // Only drops this wrapper's reference to the SDK object; the loaded views stay in
        // nativeAdDataList.
        if (nativeExpressAD != null) {
            nativeExpressAD = null;
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    /**
     * Does nothing for express views.
     */
    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void sendWinNotification(Map<String, Object> winReportData) {
        // Forwards the same win report to every loaded entry whose view is non-null, so all ads
        // from one request are reported together.
        if (getNativeAdDataList() != null) {
            for (int i = 0; i < getNativeAdDataList().size(); i++) {
                GDTExpressAdData  gdtExpressAdData= (GDTExpressAdData)  getNativeAdDataList().get(i);
                View expressAdView = gdtExpressAdData.getExpressAdView();
                if(expressAdView != null){
                    ((NativeExpressADView)expressAdView).sendWinNotification(winReportData);
                }
            }
        }
    }

    @Override
    public void sendLossNotification(Map<String, Object> lossReportData) {
        // Mirrors sendWinNotification, using the loss report.
        if (getNativeAdDataList() != null) {
            for (int i = 0; i < getNativeAdDataList().size(); i++) {
                GDTExpressAdData  gdtExpressAdData= (GDTExpressAdData)  getNativeAdDataList().get(i);
                View expressAdView = gdtExpressAdData.getExpressAdView();
                if(expressAdView != null){
                    ((NativeExpressADView)expressAdView).sendLossNotification(lossReportData);
                }
            }
        }
    }
}
