/*
 * Loads, shows and tears down a Mintegral banner for the host framework, and reports auction
 * results back to the SDK. loadAd picks a BannerSize from the "bannerType" local extra and checks
 * the ids. For bidding type 1 it first runs an SDK bid through loadAdPrice, which reports the
 * price and then calls loadBanner with the bid token; otherwise it calls loadBanner directly.
 * loadBanner builds the view, routes its listener events to the base-class callbacks, and picks
 * loadFromBid or load. isReady is set only by the load-success callback and is cleared by loadAd
 * and destroyAd.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.Map;

public class MintegralBannerAdapter extends TBVivaCustomBannerAdapter {
    /**
     * Null until loadBanner runs and again after destroyAd.
     */
    private MBBannerView mbBannerView;
    /**
     * Set only when an SDK bid succeeds, and cleared neither by destroyAd nor by a new loadAd, so
     * notifyBiddingResult acts on the most recent successful bid.
     */
    private BidResponsed mBidResponse;
    private boolean isReady = false;
    private Context mContext;

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation; for example, 50
     * dp at density 1.5 gives 75.5, which becomes 75.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    public View getBannerView() {
        return mbBannerView;
    }

    @Override
    public boolean isReady() {
        // Both conditions are needed: the view must exist and its load-success callback must have
        // fired.
        return mbBannerView != null && isReady;
    }

    @Override
    public void destroyAd() {
        // Nulling the view after release makes a second destroyAd call do nothing.
        if (mbBannerView != null) {
            mbBannerView.release();
            mbBannerView = null;
            isReady = false;
        }
    }

    private void loadAdPrice(final Activity activity, final String placementId, final String unitId, final BannerSize bannerSize) {
        // The bid request carries the width and height of the chosen BannerSize, for example 320
        // and 50 for type 0.
        BidManager bidManager = new BidManager(new BannerBidRequestParams(placementId, unitId, bannerSize.getWidth(), bannerSize.getHeight()));
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String errorMsg) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onFailed:" + errorMsg);
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), errorMsg + " unitId " + unitId));
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onSuccess");
                // Kept so that notifyBiddingResult can later send a win or loss notice for this
                // bid.
                mBidResponse = bidResponsed;
                String bidToken = bidResponsed.getBidToken();
                String price = bidResponsed.getPrice();
                String cur = bidResponsed.getCur();
                // The price and currency reach the auction before the banner is loaded, so bidding
                // success is reported ahead of load success or failure.
                callLoadBiddingSuccess(new BidPrice(price,cur));
                loadBanner(activity, placementId, unitId, bannerSize, bidToken);
            }

        });
        // Nothing is loaded until onSuccessed fires; onFailed ends the flow with callLoadFail.
        bidManager.bid();
    }


    private void loadBanner(Activity activity, String placementId, final String unitId, BannerSize bannerSize, String bidToken) {
        SGVivaLog.i(getClass().getSimpleName() + " loadAd " + unitId + ":" + placementId);
        mbBannerView = new MBBannerView(activity);
        // BannerSize is in dp, so both sides are converted to pixels for the layout params.
        mbBannerView.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(activity, bannerSize.getWidth()), dip2px(activity, bannerSize.getHeight())));
        mbBannerView.init(bannerSize, placementId, unitId);
        mbBannerView.setRefreshTime(0);
        mbBannerView.setAllowShowCloseBtn(true);
        mbBannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds ids, String msg) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onLoadFailed:" + msg);
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), msg + " unitId " + unitId));
            }

            @Override
            public void onLoadSuccessed(MBridgeIds ids) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onLoadSuccess");
                isReady = true;
                callLoadSuccess();
            }

            @Override
            public void onLogImpression(MBridgeIds ids) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onLogImpression()");
                callBannerAdShow();
            }

            @Override
            public void onClick(MBridgeIds ids) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onClick()");
                callBannerAdClick();
            }

            @Override
            public void onLeaveApp(MBridgeIds ids) {

            }

            @Override
            public void showFullScreen(MBridgeIds ids) {

            }

            @Override
            public void closeFullScreen(MBridgeIds ids) {

            }

            @Override
            public void onCloseBanner(MBridgeIds ids) {
                SGVivaLog.i(MintegralBannerAdapter.this.getClass().getSimpleName() + " onCloseBanner()");
                callBannerAdClosed();
            }
        });

        // loadAd passes a null token except on the bid path, so type 1 here always carries the
        // token from loadAdPrice, while type 0 uses the server's header-bidding string.
        int biddingType = getBiddingType();

        // 0: header bidding response, 1: SDK bidding token, otherwise a plain load
        if (biddingType == 0) {
            mbBannerView.loadFromBid(getHbResponseStr());
        }
        else if (biddingType == 1) {
            mbBannerView.loadFromBid(bidToken);
        } else {
            mbBannerView.load();
        }
    }


    @Override
    public void loadAd(Activity activity, Map<String, Object> serviceExtrasData, Map<String, Object> localExtrasData) {

        try {
            mContext = activity;
            // Cleared so that a banner ready from an earlier load does not make isReady true
            // during this one.
            isReady = false;
            BannerSize bannerSize = null;
            // A missing or non-numeric bannerType, or a value outside 0–3, leaves bannerSize null,
            // and the check below turns that into a load failure. For example, "2" gives 300×250
            // with size type 2, and "0" gives 320×50 with size type 4.
            try {
                String bannerAdType = (String) localExtrasData.get("bannerType");
                int type = Integer.parseInt(bannerAdType);
                SGVivaLog.i(getClass().getSimpleName() + ":type:" + type);
                switch (type) {
                    case 0:
                        bannerSize = new BannerSize(4, 320, 50);
                        break;
                    case 3:
                        bannerSize = new BannerSize(3, 728, 90);
                        break;
                    case 2:
                        bannerSize = new BannerSize(2, 300, 250);
                        break;
                    case 1:
                        bannerSize = new BannerSize(1, 320, 90);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity != null && bannerSize != null) {


                final String placementId = (String) localExtrasData.get("placementId");
                final String unitId = (String) localExtrasData.get("unitId");

                SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);

                // Both ids are required; an empty one fails the load at once, before any bid or
                // view is created.
                if ((TextUtils.isEmpty(placementId) || TextUtils.isEmpty(unitId))) {
                    callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "placementId or unitId is null"));
                    return;
                }

                // Type 1 needs an SDK bid token before the banner can load, so the bid runs first;
                // other types load directly.
                if (getBiddingType() == 1) {
                    loadAdPrice(activity, unitId, placementId, bannerSize);
                } else {
                    loadBanner(activity, unitId, placementId, bannerSize, null);
                }
            } else {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null or adSize is error"));
            }
        } catch (Throwable e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean isSuccess, String winLossInfo) {
        // Does nothing unless an SDK bid has succeeded and loadAd has set the context. A loss is
        // always reported as price-not-highest, whatever winLossInfo contains.
        if (mBidResponse != null && mContext != null) {
            if (isSuccess) {
                mBidResponse.sendWinNotice(mContext.getApplicationContext());
            } else {
                mBidResponse.sendLossNotice(mContext.getApplicationContext(), BidLossCode.bidPriceNotHighest());
            }
        }
    }

}
