/*
 * Loads and shows a KS splash screen ad. The class is both the load listener and the interaction
 * listener, so loadAd passes this to the load manager and showAd passes this to getView.
 * onSplashScreenAdLoad stores the ad and sets isReady; showAd clears the flag after every attempt,
 * so showing again without a new load raises a show error. For bidding, type 0 passes the response
 * string at load, type 1 reports the ad's eCPM on load, and losses are reported back through the
 * ad.
 */
package com.renberix.vivaks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.Map;

public class VivaksSplashAdAdapter extends TBVivaCustomSplashAdapter
        implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {
    private KsSplashScreenAd mKsSplashScreenAd;
    /**
     * True only between a load callback and the next showAd, loadAd or destroyAd.
     */
    private boolean isReady = false;

    @Override
    public void destroyAd() {
        if (mKsSplashScreenAd != null) {
            mKsSplashScreenAd = null;
        }
        isReady = false;
    }

    @Override
    public boolean isReady() {
        // Both are required, so a load callback that delivered a null ad still reads as not ready.
        return isReady && mKsSplashScreenAd != null;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtras, Map<String, Object> tbVivaExtra) {
        try {
            // Cleared first so a previously loaded ad is not reported ready while the new request
            // is pending.
            isReady = false;
            String adKey = (String) tbVivaExtra.get("placementId");

            // 修复PlacementId非长整型异常
            if (adKey.endsWith("L") || adKey.endsWith("l")) {
                adKey = adKey.substring(0, adKey.length() - 1);
            }

            SGVivaLog.i(getClass().getSimpleName() + " loadAd:" + adKey);

            KsScene.Builder builder = new KsScene.Builder(Long.parseLong(adKey));

            if (getBiddingType() == 0) {
                builder.setBidResponseV2(getHbResponseStr());
            }

            // Results come back to this object through onError or onSplashScreenAdLoad.
            KsAdSDK.getLoadManager().loadSplashScreenAd(builder.build(), this);
        } catch (Exception e) {
            // A missing placementId or an unparseable one throws here and becomes a load failure
            // carrying the exception message.
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean winner, String price) {
        SGVivaLog.i(getClass().getSimpleName() + " notifyBiddingResult " + winner + ":" + price);
        // Only a loss is reported; an unparseable price leaves the win eCPM unset but the report
        // is still sent.
        if (mKsSplashScreenAd != null && !winner) {
            AdExposureFailedReason reason = new AdExposureFailedReason();
            try {
                reason.setWinEcpm(Integer.parseInt(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mKsSplashScreenAd.reportAdExposureFailed(2, reason);
        }
    }

    @Override
    public void onAdClicked() {
        SGVivaLog.i(getClass().getSimpleName() + " onAdClicked");
        callSplashAdClick();
    }

    @Override
    public void onAdShowEnd() {
        SGVivaLog.i(getClass().getSimpleName() + " onAdShowEnd");
        callSplashAdClosed();
    }

    @Override
    public void onAdShowError(int code, String msg) {
        SGVivaLog.i(getClass().getSimpleName() + " onAdShowError: " + code + ":" + msg);
        callSplashAdShowError(new TBVivaAdapterError(code, msg));
    }

    @Override
    public void onAdShowStart() {
        SGVivaLog.i(getClass().getSimpleName() + " onAdShowStart");
        callSplashAdShow();
    }

    /**
     * Download-dialog events and onRequestResult are only logged and raise no callbacks.
     */
    @Override
    public void onDownloadTipsDialogCancel() {
        SGVivaLog.i(getClass().getSimpleName() + " onDownloadTipsDialogCancel");
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
        SGVivaLog.i(getClass().getSimpleName() + " onDownloadTipsDialogDismiss");
    }

    @Override
    public void onDownloadTipsDialogShow() {
        SGVivaLog.i(getClass().getSimpleName() + " onDownloadTipsDialogShow");
    }

    @Override
    public void onError(int code, String msg) {
        SGVivaLog.i(getClass().getSimpleName() + " onError: " + code + ":" + msg);
        callLoadFail(new TBVivaAdapterError(code, msg));
    }

    @Override
    public void onRequestResult(int code) {
        SGVivaLog.i(getClass().getSimpleName() + " onRequestResult:" + code);
    }

    @Override
    public void onSkippedAd() {
        SGVivaLog.i(getClass().getSimpleName() + " onSkippedAd");
        callSplashAdSkipped();
    }

    @Override
    public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
        SGVivaLog.i(getClass().getSimpleName() + " onSplashScreenAdLoad");
        // callLoadSuccess runs even when ad is null. For bidding type 1 the bid price is reported
        // before load success, e.g. an eCPM of 200 becomes BidPrice("200").
        mKsSplashScreenAd = ad;
        isReady = true;
        if (mKsSplashScreenAd != null && getBiddingType() == 1) {
            int price = mKsSplashScreenAd.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
        }
        callLoadSuccess();
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> customParams) {
        try {
            if (mKsSplashScreenAd != null && isReady) {
                // 设置竞价成功最高出价
                if (getBiddingType() != -1) {
                    // customParams must be non-null whenever bidding type is not -1, and eCpm must
                    // be a String holding an int.
                    Object bidEcpm = customParams.get("eCpm");
                    if (bidEcpm != null) {
                        mKsSplashScreenAd.setBidEcpm(Integer.parseInt((String) bidEcpm));
                    }
                }

                View view = mKsSplashScreenAd.getView(activity, this);
                // The container's existing children are cleared so the splash view fills it alone,
                // matching the parent in both directions.
                container.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view);
            } else {
                callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mKsSplashScreenAd is null"));
            }

            // Runs after both branches, so each load allows at most one show.
            isReady = false;

        } catch (Exception e) {
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
