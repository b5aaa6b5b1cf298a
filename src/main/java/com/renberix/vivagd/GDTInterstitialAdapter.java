/*
 * Loads and shows GDT unified interstitial ads for the SDK, either as a plain interstitial or as a
 * full-screen video. loadAd resets the state flags, builds the ad with a listener, applies video
 * options from serverExtras, uses updateStatus to choose the form, and then starts loading. The
 * listener reports bids, load success or failure, exposure, clicks and closing back through the
 * base class's call methods. showAd goes ahead only after onRenderSuccess has set isReady, and it
 * clears that flag afterwards so each load serves one show. The activity lifecycle hooks count GDT
 * ad activities, so a video interstitial's close is also reported when the last of them is
 * destroyed.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.ADActivity;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class GDTInterstitialAdapter extends TBVivaCustomInterstitialAdapter {

    /**
     * Created anew by every loadAd; set to null by destroyAd.
     */
    private UnifiedInterstitialAD unifiedInterstitialAD;
    /**
     * Number of live GDT ADActivity instances; onCreate raises it and onDestroy lowers it.
     */
    private int adActivityCount = 0;
    /**
     * Set by onADOpened; onDestroy reports a close only while it is true.
     */
    private boolean mIsShown = false;
    /**
     * True from onRenderSuccess until the next showAd, loadAd or destroyAd. It also decides
     * whether a later failure counts as a play error or as a load failure.
     */
    private boolean isReady = false;
    /**
     * Set by setVideoOption when serverExtras has showDownloadDialog "1", and read in
     * onRenderSuccess.
     */
    private boolean showDownloadDialog = false;
    /**
     * Chosen by updateStatus: true when the interstitial ad type is 1, which selects the
     * full-screen load and show calls.
     */
    private boolean isVideoInterstitial;

    /**
     * Closes the ad before destroying it, then drops the reference so isReady() and showAd see no
     * ad.
     */
    @Override
    public void destroyAd() {
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
            isReady = false;
        }
    }

    @Override
    public boolean isReady() {
        // Any throwable from the validity check is logged and reported as not ready.
        try {
            return unifiedInterstitialAD != null && isReady &&
                    unifiedInterstitialAD.isValid();
        }catch (Throwable e) {
            SGVivaLog.e("GDT isReady error", e);
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Clears the flags from a previous load so that an old render success or shown state
            // cannot carry into this one.
            isReady = false;
            mIsShown = false;
            showDownloadDialog = false;
            if (activity == null) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        "loadAd need activity"));
                return;
            }

            // A missing placementId entry passes null to the constructor.
            String placementId = (String) serverExtras.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // The callbacks read the field rather than a captured local, so they see the ad object
            // assigned below.
            UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADReceive()");
                    // Only bidding type 1 reports the ad's eCPM as a bid here; for example, an
                    // eCPM of 350 becomes BidPrice("350").
                    if (unifiedInterstitialAD != null &&
                            getBiddingType() == 1) {
                        int ecpm = unifiedInterstitialAD.getECPM();
                        callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
                    }
                }

                @Override
                public void onVideoCached() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onVideoCached()");
                }

                @Override
                public void onNoAD(AdError adError) {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onNoAD " + adError.getErrorCode() + ":" + adError.getErrorMsg());
                    // Keeps the GDT code and message, and adds a detail code that GDTAdapterProxy
                    // derives from the message.
                    TBVivaAdapterError tbVivaAdapterError = new  TBVivaAdapterError(adError.getErrorCode()
                            ,GDTAdapterProxy.getDetailCode(adError.getErrorMsg()), adError.getErrorMsg());
                    // After a successful render the failure is reported as a play error; otherwise
                    // it is a load failure.
                    if (isReady) {
                        callVideoAdPlayError(tbVivaAdapterError);
                    } else {
                        callLoadFail(tbVivaAdapterError);
                    }
                }

                @Override
                public void onADOpened() {
                    mIsShown = true;
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADOpened()");
                }

                @Override
                public void onADExposure() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADExposure()");
                    callVideoAdShow();
                }

                @Override
                public void onADClicked() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADClicked()");
                    callVideoAdClick();
                }

                @Override
                public void onADLeftApplication() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADLeftApplication()");
                }

                @Override
                public void onADClosed() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onADClosed()");
                    callVideoAdClosed();
                }

                @Override
                public void onRenderSuccess() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onRenderSuccess()");
                    // Marks the ad as showable before callLoadSuccess, so a show started from
                    // inside that callback passes the isReady check.
                    isReady = true;
                    // The download confirm listener is installed only when serverExtras had
                    // showDownloadDialog "1".
                    if (unifiedInterstitialAD != null&&showDownloadDialog) {
                        unifiedInterstitialAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                    callLoadSuccess();
                }

                @Override
                public void onRenderFail() {
                    SGVivaLog.i(GDTInterstitialAdapter.this.getClass().getSimpleName() + " onRenderFail()");
                    // Splits the same way as onNoAD, but with the adapter's own play or load code
                    // and a fixed message.
                    if (isReady) {
                        TBVivaAdapterError tbVivaAdapterError = new  TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                                "onRenderFail");
                        callVideoAdPlayError(tbVivaAdapterError);
                    } else {
                        TBVivaAdapterError tbVivaAdapterError = new  TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                                "onRenderFail");
                        callLoadFail(tbVivaAdapterError);
                    }
                }
            };
            // Bidding type 0 passes getHbResponseStr() to the constructor; every other type builds
            // the ad without it.
            if (getBiddingType() == 0) {
                unifiedInterstitialAD = new UnifiedInterstitialAD(activity, placementId,
                        adListener, null, getHbResponseStr());
            } else {
                unifiedInterstitialAD = new UnifiedInterstitialAD(activity, placementId,
                        adListener, null);
            }
            // Options are applied and the ad type is checked before loading, because updateStatus
            // decides which load call runs.
            setVideoOption(unifiedInterstitialAD,serverExtras);
            // An ad type of -1 stops the load with an error; the ad object has already been
            // created and stays assigned.
            TBVivaAdapterError tbVivaAdapterError = updateStatus(true);
            if (tbVivaAdapterError != null) {
                callLoadFail(tbVivaAdapterError);
                return;
            }
            if (isVideoInterstitial) {
                unifiedInterstitialAD.loadFullScreenAD();
            } else {
                unifiedInterstitialAD.loadAD();
            }

        } catch (Throwable e) {
            // Any throwable ends as a load failure, including a null serverExtras map or a
            // non-text option value that fails a cast.
            SGVivaLog.i(getClass().getSimpleName() + " loadAd catch throwable " + e.getMessage());
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "loadAd catch throwable " + e.getMessage()));
        }

    }

    /**
     * Nothing is sent when no ad is loaded. A win reports the price as expectCostPrice; a loss
     * reports it as winPrice, along with the fixed values 1 for lossReason and 2 for adnId.
     */
    @Override
    public void notifyBiddingResult(boolean isWin, String price) {
        SGVivaLog.i(getClass().getSimpleName() + "notifyBiddingResult:" + isWin + ":" + price);
        Map<String, Object> winReportData = new HashMap<>();
        if (unifiedInterstitialAD != null) {
            if (isWin) {
                winReportData.put("expectCostPrice", price);
                unifiedInterstitialAD.sendWinNotification(winReportData);
            } else {
                winReportData.put("winPrice", price);
                winReportData.put("lossReason", 1);
                winReportData.put("adnId", 2);
                unifiedInterstitialAD.sendLossNotification(winReportData);
            }
        }
    }


    /**
     * Counts only ADActivity instances whose class name starts with com.qq.e.ads; other activities
     * leave the count unchanged.
     */
    @Override
    public void onCreate(Activity activity) {
        String clsName = activity.getClass().getName();
        if(activity instanceof ADActivity&&clsName.startsWith("com.qq.e.ads")){
            adActivityCount++;
            SGVivaLog.e(getClass().getSimpleName() + " onCreate " +
                    activity.getClass().getSimpleName()+ "-" + adActivityCount);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            String clsName = activity.getClass().getName();
            if(activity instanceof ADActivity&&clsName.startsWith("com.qq.e.ads")){
                adActivityCount--;
                SGVivaLog.e(getClass().getSimpleName() + " onDestroy " +
                        activity.getClass().getSimpleName() + "-"+adActivityCount);
                // Example: showing a video interstitial opens one ad activity and raises the count
                // to 1. Destroying it brings the count back to 0, and because onADOpened set
                // mIsShown, a close is reported. Plain interstitials skip this path.
                if(adActivityCount==0&&mIsShown&&isVideoInterstitial){//视频插屏才判断是否打开
                    callVideoAdClosed();
                    adActivityCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Without a rendered ad this reports a play error instead of showing. updateStatus runs again
     * so the current ad type selects the matching show call, and a type of -1 stops the show with
     * a play error.
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> showOptions, Map<String, Object> serverExtras) {
        try {
            if (isReady && unifiedInterstitialAD != null) {
                TBVivaAdapterError tbVivaAdapterError = updateStatus(false);
                if (tbVivaAdapterError != null) {
                    callVideoAdPlayError(tbVivaAdapterError);
                    return;
                }
                int biddingType = getBiddingType();
                // For bidding types 0 and 1, an eCpm string in serverExtras is parsed and set as
                // the bid before showing. A non-numeric value only prints a stack trace, and the
                // show continues.
                if (biddingType == 0 ||
                        biddingType == 1) {
                    try {
                        Object biddingEcpm = serverExtras.get("eCpm");
                        if (biddingEcpm != null) {
                            unifiedInterstitialAD.setBidECPM(Integer.parseInt((String) biddingEcpm));//在调用show前调用
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isVideoInterstitial) {
                    unifiedInterstitialAD.showFullScreenAD(activity);
                } else {
                    unifiedInterstitialAD.show(activity);
                }
            } else {
                callVideoAdPlayError(new  TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "成功加载广告后再进行广告展示！"));
            }
            // Reached after a show call or after the not-ready report, so a second showAd without
            // a new load fails the isReady check.
            isReady = false;
        } catch (Throwable e) {
            // A throwable during the show becomes a play error and leaves isReady unchanged.
            callVideoAdPlayError(new  TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    e.getMessage()));
        }

    }

    private void setVideoOption(UnifiedInterstitialAD iad, Map<String, Object> extraInfo){

        if (extraInfo!=null){
            Object showDownload = extraInfo.get("showDownloadDialog");
            // Only the exact string "1" turns the dialog on; nothing here turns it off, because
            // loadAd resets it.
            if (showDownload != null&&showDownload.equals("1")) {
                showDownloadDialog = true;
            }
        }

        Object autoPlayPolicy = extraInfo.get("autoPlayPolicy");
        Object autoPlayMuted = extraInfo.get("autoPlayMuted");
        Object detailPageMuted = extraInfo.get("detailPageMuted");
        VideoOption.Builder builder = new VideoOption.Builder();
        // Each option value is cast to CharSequence. An unrecognised policy string leaves the
        // builder's default, and the muted flags accept only "1" or "0".
        if(!TextUtils.isEmpty((CharSequence) autoPlayPolicy)){
            if (autoPlayPolicy.equals("WIFI")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
            } else if (autoPlayPolicy.equals("ALWAYS")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            } else if (autoPlayPolicy.equals("NEVER")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
            }
        }
        if(!TextUtils.isEmpty((CharSequence) autoPlayMuted)){
            if (autoPlayMuted.equals("1")) {
                builder.setAutoPlayMuted(true);
            } else if (autoPlayMuted.equals("0")) {
                builder.setAutoPlayMuted(false);
            }
        }
        if(!TextUtils.isEmpty((CharSequence) detailPageMuted)){
            if (detailPageMuted.equals("1")) {
                builder.setDetailPageMuted(true);
            } else if (detailPageMuted.equals("0")) {
                builder.setDetailPageMuted(false);
            }

        }
        VideoOption videoOption = builder.build();
        iad.setVideoOption(videoOption);

        ///最小视频时长
        final Object minVideoDuration = extraInfo.get("minVideoDuration");
        ///最大视频时长
        final Object maxVideoDuration = extraInfo.get("maxVideoDuration");


        // Example: "10" sets 10, "3" is below 5 and is ignored, and "abc" fails to parse, so 5 is
        // set instead.
        if(!TextUtils.isEmpty((CharSequence) minVideoDuration)){
            try {
                int minVideoDurationTemp = Integer.parseInt((String) minVideoDuration);
                if (minVideoDurationTemp >= 5) {
                    iad.setMinVideoDuration(minVideoDurationTemp);
                }
            } catch (Exception e) {
                iad.setMinVideoDuration(5);
            }
        }

        // Example: "30" sets 30, "90" is above 60 and is ignored, and a value that cannot be
        // parsed sets 60.
        if(!TextUtils.isEmpty((CharSequence) maxVideoDuration)){
            try {
                int maxVideoDurationTemp = Integer.parseInt((String) maxVideoDuration);
                if (maxVideoDurationTemp <= 60) {
                    iad.setMaxVideoDuration(maxVideoDurationTemp);
                }
            } catch (Exception e) {
                iad.setMaxVideoDuration(60);
            }
        }

    }

    /**
     * Reads the interstitial ad type. A value of -1 returns an error whose code depends on whether
     * a load or a show asked. Any other value records whether the ad is a video interstitial and
     * returns null.
     */
    public TBVivaAdapterError updateStatus(boolean isLoad) {
        int adType = getInterstitialAdType();
        SGVivaLog.i(getClass().getSimpleName() + " interstitialAdType: " + adType);
        if (adType == -1) {
            if (isLoad) {
               return new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        "can not get vivagd adType");
            } else {
                return new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "can not get vivagd adType");
            }
        }
        isVideoInterstitial = adType == 1;
        return null;
    }
}
