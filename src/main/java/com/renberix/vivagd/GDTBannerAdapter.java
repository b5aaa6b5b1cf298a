/*
 * Loads and shows a GDT banner for the renberix custom banner adapter. loadAd resolves the size in
 * dp and builds a UnifiedBannerView in one of two ways: with the stored header-bidding response
 * when the bidding type is 0, or without it, in which case type 1 reports the eCPM back. The
 * listener forwards GDT callbacks as load, show, click and close events. The view lives in
 * mBannerView, which getBannerView, isReady, notifyBiddingResult and destroyAd all read, so loadAd
 * must run before them and destroyAd ends the view's use.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class GDTBannerAdapter extends TBVivaCustomBannerAdapter {
    private UnifiedBannerView mBannerView;
    /**
     * Reset on every load and set only when the server extras ask for it; it is read when the ad
     * arrives to decide whether to attach the shared download-confirm listener.
     */
    private boolean showDownloadDialog = false;

    public GDTBannerAdapter() {
    }

    /**
     * Converts dp to pixels with rounding: 50dp at density 2.75 gives 137.5 + 0.5 = 138.0, which
     * truncates to 138.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Clearing the field makes isReady return false and getBannerView return null afterwards; a
     * second call does nothing.
     */
    public void destroyAd() {
        if (this.mBannerView != null) {
            this.mBannerView.destroy();
            this.mBannerView = null;
        }

    }

    public View getBannerView() {
        return this.mBannerView;
    }

    public boolean isReady() {
        try {
            // Any error thrown by the SDK's validity check is logged and treated as not ready.
            return  this.mBannerView != null && this.mBannerView.isValid();
        }catch (Throwable e){
            SGVivaLog.e("GDT isReady error", e);
        }
        return false;
    }


    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            this.showDownloadDialog = false;
            int width = 0;
            int height = 0;
            try {
                // 注意：Object to int，必须是 Integer to int
                Object oWidth = null;
                Object oHeight = null;
                if (localExtras != null) {
                    oWidth = localExtras.get("ad_key_width");
                    if (oWidth != null) {
                        width = (int) oWidth;
                    }

                    oHeight = localExtras.get("ad_key_height");
                    if (oHeight != null) {
                        height = (int) oHeight;
                    }
                }

                // If either local dimension is missing or zero, both are replaced from adSize in
                // "WxH" form, so "320x50" gives width 320 and height 50.
                if (width == 0 || height == 0) {
                    String adSize = (String) serverExtras.get("adSize");

                    width = Integer.parseInt(adSize.substring(0, adSize.indexOf("x")));
                    height = Integer.parseInt(adSize.substring(adSize.indexOf("x") + 1));
                }
            } catch (Exception e) {
                // A non-Integer extra or a missing or malformed adSize ends up here, leaving
                // whatever size was read so far, usually 0, so the check below fails the load.
                e.printStackTrace();
            }

            if (activity == null || width <= 0 || height <= 0) {
                int errorCode = TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
                String errorMsg = "loadAd with activity is null or adSize is error";
                this.callLoadFail(new TBVivaAdapterError(errorCode, errorMsg));
                return;
            }

            String placementId = (String) (serverExtras.get("placementId"));

            SGVivaLog.i(this.getClass().getSimpleName() + " loadAd:" + placementId + ":" + width + ":" + height);

            Object isShowDownloadDialog = serverExtras.get("showDownloadDialog");
            // Only the String "1" turns this on; equals is called on the stored object, so an
            // Integer 1 does not match.
            if (isShowDownloadDialog != null && isShowDownloadDialog.equals("1")) {
                this.showDownloadDialog = true;
            }

            //初始化 Banner 广告
            UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
                public void onNoAD(AdError error) {
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onError " + error.getErrorCode() + ":" + error.getErrorMsg());
                    //加载失败
                    int code = error.getErrorCode();
                    // The detail code is empty when the message carries none.
                    String detailCode = GDTAdapterProxy.getDetailCode(error.getErrorMsg());
                    String msg = error.getErrorMsg();

                    TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(code, detailCode, msg);
                    GDTBannerAdapter.this.callLoadFail(tbVivaAdapterError);
                }

                public void onADReceive() {
                    //加载广告成功，这里可以立刻展示
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onADReceive()");
                    // This reads the field, so it refers to the view created by the most recent
                    // loadAd.
                    if (mBannerView != null && GDTBannerAdapter.this.showDownloadDialog) {
                        mBannerView.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }

                    //竞价类型，拿到价格，需要回传一下
                    if (mBannerView != null && GDTBannerAdapter.this.getBiddingType() == 1) {
                        int ecpm = mBannerView.getECPM();
                        BidPrice bidPrice = new BidPrice(String.valueOf(ecpm));
                        callLoadBiddingSuccess(bidPrice);
                    }

                    callLoadSuccess();
                }

                public void onADExposure() {
                    //广告曝光，这里回调一次广告展示了
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onADExposure()");

                    GDTBannerAdapter.this.callBannerAdShow();
                }

                public void onADClosed() {
                    //广告被关闭
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onADClose()");

                    GDTBannerAdapter.this.callBannerAdClosed();
                }

                public void onADLeftApplication() {
                    //用户点击了下载按钮或者卡片，会拉起第三方应用，app切换到后台
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onADLeftApplication()");
                }

                public void onADClicked() {
                    //广告被点击，这里需要回调一次广告点击
                    SGVivaLog.i(GDTBannerAdapter.this.getClass().getSimpleName() + " onADClicked()");

                    GDTBannerAdapter.this.callBannerAdClick();
                }
            };

            // Type 0 passes the stored header-bidding response into the view; any other type
            // creates the view without one.
            if (this.getBiddingType() == 0) {
                //创建 Banner 时传入竞价响应数据
                mBannerView = new UnifiedBannerView(activity, placementId, bannerListener, null, getHbResponseStr());
            } else {
                mBannerView = new UnifiedBannerView(activity, placementId, bannerListener);
            }

            // width and height are dp values here and are converted with the screen density.
            FrameLayout.LayoutParams customLayoutParams = new FrameLayout.LayoutParams(dip2px(activity, width), dip2px(activity, height));
            mBannerView.setLayoutParams(customLayoutParams);
            mBannerView.setRefresh(0);

            //获取广告
            mBannerView.loadAD();
        } catch (Throwable e) {
            // Any throwable is turned into a load failure that carries the throwable's message,
            // such as one thrown by the view constructor or by loadAD.
            SGVivaLog.i(this.getClass().getSimpleName() + " catch throwable " + e);
            int errorCode = TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
            String errorMsg = e.getMessage();
            TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(errorCode, errorMsg);
            callLoadFail(tbVivaAdapterError);
        }

    }

    public void notifyBiddingResult(boolean win, String priceUSDCpm) {
        //竞价结果通知
        //win:表示竞价结果，win=true，表示竞价成功
        SGVivaLog.i(this.getClass().getSimpleName() + "notifyBiddingResult:" + win + ":" + priceUSDCpm);

        Map<String, Object> map = new HashMap<>();
        // When no view has been loaded, the result is only logged.
        if (mBannerView != null) {
            // On a win the given price is sent as the expected cost. On a loss it is sent as the
            // winning price, together with fixed lossReason and adnId values.
            if (win) {
                //竞价成功
                map.put("expectCostPrice", priceUSDCpm);
                mBannerView.sendWinNotification(map);
            } else {
                //竞价失败
                map.put("winPrice", priceUSDCpm);
                map.put("lossReason", 1);
                map.put("adnId", 2);
                mBannerView.sendLossNotification(map);
            }

        }
    }
}
