/*
 * Adapts the SDK's SplashAD to the TBVivaCustomSplashAdapter contract, with the adapter itself
 * serving as the SDK's splash listener. loadAd resets state, reads the download dialog option,
 * builds the ad for the current bidding type and fetches without showing; onADLoaded stores the
 * expiry, reports the bid price and load success. showAd later clears the given container and
 * shows the fetched ad in it. Readiness is derived from the stored expiry time instead of the
 * isReady flag, which only decides whether onNoAD reports a show error or a load failure.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.splash.TBVivaSplashEye;

import java.util.HashMap;
import java.util.Map;

public class GDTSplashAdAdapter extends TBVivaCustomSplashAdapter implements SplashADZoomOutListener {

    private SplashAD mSplashAD;
    private ViewGroup mViewGroup;
    GDTSplashEyeAd splashEyeAd;

    private boolean showDownloadDialog = false;
    /**
     * Cleared in loadAd and never set here; destroyAd keeps mSplashAD only while it is true.
     */
    private boolean isSplashEye = false;
    private boolean isReady = false;
    /**
     * Zero until onADLoaded stores the SDK's expiry, which isReady compares against
     * SystemClock.elapsedRealtime.
     */
    private long mExpireTimestamp;


    public GDTSplashAdAdapter() {

    }


    @Override
    public void destroyAd() {
        // The isReady flag is cleared in every case, but isReady() reads only mExpireTimestamp,
        // which this does not reset.
        if (mSplashAD != null && !isSplashEye) {
            mSplashAD = null;
        }
        isReady = false;
    }

    @Override
    public TBVivaSplashEye getSplashEyeAd() {
        return splashEyeAd;
    }

    @Override
    public boolean isReady() {
        // For example, an expiry of 90000 with an elapsed realtime of 60000 is ready, while an
        // expiry of 0 before onADLoaded is never ready.
        return mExpireTimestamp > 0 && SystemClock.elapsedRealtime() < mExpireTimestamp;
    }

    @Override
    public boolean isSupportZoomOut() {
        return false;
    }

    private boolean isSupportZoomOut = false;


    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, Map<String, Object> customParams, Map<String, Object> serverExtras) {

        try {
            showDownloadDialog = false;
            isSupportZoomOut = false;
            isSplashEye = false;
            isReady = false;
            // A null activity fails the load at once, before any SDK object is created.
            if (null == activity) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "activity is null"));
                return;
            }


            if (serverExtras != null) {
                Object showDownloadDialog_ = serverExtras.get("showDownloadDialog");
                if (showDownloadDialog_ != null && showDownloadDialog_.equals("1")) {
                    showDownloadDialog = true;
                }
            }

            String mPlacementId = (String) serverExtras.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + mPlacementId);
            // Bidding type 0 passes the hbResponse string to the SDK; every other type uses the
            // constructor without it.
            if (getBiddingType() == 0) {
                //需要带hbResponse参数
                mSplashAD = new SplashAD(activity, mPlacementId, this, 0, getHbResponseStr());
            } else {
                mSplashAD = new SplashAD(activity, mPlacementId, this, 0);
            }

            mSplashAD.fetchAdOnly(); //拉取开屏广告，拉到广告后不展示，需要调用 showAd 进行广告展示
            // Zeroing the expiry keeps isReady() false until onADLoaded supplies a new one, so a
            // previous ad's expiry cannot make this load look ready.
            mExpireTimestamp = 0;
        } catch (Exception e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    /**
     * 透传广告竞价结果
     */
    @Override
    public void notifyBiddingResult(boolean isWin, String price) {
        SGVivaLog.i(getClass().getSimpleName() + "notifyBiddingResult:" + isWin + ":" + price);
        Map<String, Object> map = new HashMap<>();
        if (mSplashAD != null) {
            if (isWin) {
                //竞价胜利
                map.put("expectCostPrice", price);
                mSplashAD.sendWinNotification(map);
            } else {
                //竞价失败
                map.put("winPrice", price);
                map.put("lossReason", 1);
                map.put("adnId", 2);
                mSplashAD.sendLossNotification(map);
            }
        }
    }


    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, Map<String, Object> serverExtras) {
        try {
            SGVivaLog.i(getClass().getSimpleName() + " showAd");
            mViewGroup = viewGroup;
            if (mSplashAD != null) {
                // The container is emptied so the SDK draws the splash into a container with no
                // other views.
                viewGroup.removeAllViews();
                // For bidding types 0 and 1, a String eCpm such as "80" is set as the bid ECPM; a
                // parse or cast failure is printed and the ad is still shown.
                if((getBiddingType() == 0
                        || getBiddingType() == 1)){
                    try {
                        Object eCpm = serverExtras.get("eCpm");
                        if(eCpm != null){
                            mSplashAD.setBidECPM(Integer.parseInt((String)eCpm));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mSplashAD.showAd(viewGroup);
            } else {
                callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mSplashAD is null"));
            }
        } catch (Exception e) {
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void onADClicked() {
        SGVivaLog.i(getClass().getSimpleName() + " onADClicked");
        callSplashAdClick();
    }

    @Override
    public void onADDismissed() {
        SGVivaLog.i(getClass().getSimpleName() + " onADDismissed");
        callSplashAdClosed();
    }

    @Override
    public void onADExposure() {
        SGVivaLog.i(getClass().getSimpleName() + " onADExposure");
        callSplashAdShow();
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        SGVivaLog.i(getClass().getSimpleName() + " onADLoaded");
        // The expiry is stored before load success is reported so that isReady() already returns
        // true when callers react.
        this.mExpireTimestamp = expireTimestamp;
        isReady = true;
        //下载确认弹窗
        if (mSplashAD != null && showDownloadDialog) {
            mSplashAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
        }

        //竞价成功
        if (mSplashAD != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(mSplashAD.getECPM())));
        }
        //加载成功
        callLoadSuccess();
    }

    @Override
    public void onADPresent() {
        SGVivaLog.i(getClass().getSimpleName() + " onADPresent");

    }

    @Override
    public void onADTick(long millisLeft) {

    }

    @Override
    public void onNoAD(AdError adError) {
        SGVivaLog.i(getClass().getName() + " onError: " + adError.getErrorCode() + ":" + adError.getErrorMsg());
        // Once onADLoaded has run, an SDK error is reported as a show error; before it, as a load
        // failure, both with a detail code from GDTAdapterProxy.getDetailCode.
        if (isReady) {
            callSplashAdShowError(new TBVivaAdapterError(adError.getErrorCode(), GDTAdapterProxy.getDetailCode(adError.getErrorMsg()), adError.getErrorMsg()));
        } else {
            callLoadFail(new TBVivaAdapterError(adError.getErrorCode(), GDTAdapterProxy.getDetailCode(adError.getErrorMsg()), adError.getErrorMsg()));

        }
    }

    @Override
    public void onZoomOut() {

    }

    @Override
    public void onZoomOutPlayFinish() {

    }
}
