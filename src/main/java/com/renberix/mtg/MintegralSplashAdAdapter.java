/*
 * Bridges a Mintegral splash ad into the renberix custom splash adapter. loadAd reads placementId
 * and unitId from mapBody; in bidding type 1 it first runs a client-side bid through BidManager,
 * then preloads. The adapter registers itself as both load and show listener on the
 * MBSplashHandler and turns Mintegral callbacks into the base class's call* reports. Bidding type
 * picks one of three paths, repeated in loadSplash, isReady and showAd: type 0 uses the server
 * response string as token, type 1 uses the bid token kept in token, and any other value preloads
 * and shows without a token.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.Map;

/**
 * Holds one splash handler at a time; a later loadAd replaces mtgSplashHandler and the token, and
 * destroyAd releases both.
 */
public class MintegralSplashAdAdapter extends TBVivaCustomSplashAdapter implements MBSplashLoadListener, MBSplashShowListener {
    /**
     * Set by loadAd from the activity; notifyBiddingResult needs it, together with mBidResponse,
     * to send win or loss notices through the application context.
     */
    private Context mContext;

    private MBSplashHandler mtgSplashHandler;
    /**
     * Only filled by a successful client-side bid in bidding type 1; notifyBiddingResult does
     * nothing while it is null.
     */
    private BidResponsed mBidResponse;
    /**
     * Bid token used in bidding type 1 for preLoadByToken, isReady and show; loadAd, showAd and
     * destroyAd reset it to an empty string, so after showAd, isReady in type 1 asks the handler
     * about an empty token.
     */
    private String token;

    // Reports load success after a short delay when the ad was not ready yet
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code is not inspected and readiness is not checked again: every
            // delivered message reports load success.
            callLoadSuccess();
        }
    };

    /**
     * Runs a Mintegral bid for the splash unit; on success it reports the bid price and then
     * preloads with the returned bid token, on failure it reports a load error and no splash is
     * loaded.
     */
    private void loadAdPrice(String placementId, String unitId, final Map<String, Object> mapBody) {
        SplashBidRequestParams params = new SplashBidRequestParams(placementId, unitId);
        final BidManager bidManager = new BidManager(params);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                SGVivaLog.i(MintegralSplashAdAdapter.this.getClass().getSimpleName() + " onFailed:" + msg);
                // The unit id is appended to the bid failure text, e.g. msg "timeout" with unitId
                // "u1" gives "timeout unitId u1".
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), msg + " " + "unitId " + unitId));
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                SGVivaLog.i(MintegralSplashAdAdapter.this.getClass().getSimpleName() + " onSuccessed()");
                // Kept for notifyBiddingResult, which sends win or loss notices through this
                // response.
                mBidResponse = bidResponsed;
                token = mBidResponse.getBidToken();
                String price = bidResponsed.getPrice();
                String cur = bidResponsed.getCur();
                // Price and currency are passed on as the bid returned them; the bid success is
                // reported before the splash preload starts, so it comes before any load success.
                callLoadBiddingSuccess(new BidPrice(price, cur));
                loadSplash(placementId, unitId, mapBody, token);
            }
        });
        bidManager.bid();
    }

    /**
     * Builds a new MBSplashHandler from the mapBody settings, attaches this adapter as listener
     * and starts the preload that matches the bidding type; bidToken is only read in type 1.
     */
    private void loadSplash(String placementId, String unitId, final Map<String, Object> mapBody, String bidToken) {

        // Both values are read from mapBody and treated as strings; the two-argument handler is
        // used unless both are non-empty.
        Object allowSkip = mapBody.get("allowSkip");
        Object countdown = mapBody.get("countdown");
        // Without skip and countdown settings the default handler is used
        if (TextUtils.isEmpty((CharSequence) allowSkip) || TextUtils.isEmpty((CharSequence) countdown)) {
            mtgSplashHandler = new MBSplashHandler(placementId, unitId);
        } else {
            try {
                // A non-numeric countdown such as "abc" throws here and falls back to the default
                // handler; with allowSkip "1" and countdown "5" the handler is skippable with a
                // countdown of 5, and any other allowSkip value makes it not skippable.
                int countdownValue = Integer.parseInt((String) countdown);
                if (allowSkip.equals("1")) {
                    mtgSplashHandler = new MBSplashHandler(placementId, unitId, true, countdownValue);
                } else {
                    mtgSplashHandler = new MBSplashHandler(placementId, unitId, false, countdownValue);
                }
            } catch (Exception e) {
                // Fall back to the default handler on invalid settings
                mtgSplashHandler = new MBSplashHandler(placementId, unitId);
            }
        }


        // Listeners are set before the preload, so that onLoadSuccessed or onLoadFailed from this
        // preload reach the adapter.
        mtgSplashHandler.setSplashLoadListener(this);
        mtgSplashHandler.setSplashShowListener(this);
        if (getBiddingType() == 0) {
            // Server mode
            mtgSplashHandler.preLoadByToken(getHbResponseStr());
        } else if (getBiddingType() == 1) {
            // SDK third party + C2S mode
            mtgSplashHandler.preLoadByToken(bidToken);
        } else {
            mtgSplashHandler.preLoad();
        }
    }

    @Override
    public void destroyAd() {
        // The handler is destroyed and dropped, so isReady returns false and showAd reports an
        // error until loadAd runs again.
        if (mtgSplashHandler != null) {
            mtgSplashHandler.onDestroy();
            mtgSplashHandler = null;
        }
        token = "";
    }

    @Override
    public boolean isReady() {
        if (mtgSplashHandler != null) {
            // Readiness must be asked with the same token the preload used, so this branch mirrors
            // the one in loadSplash.
            if (getBiddingType() == 0) {
                // Server mode
                return mtgSplashHandler.isReady(getHbResponseStr());
            } else if (getBiddingType() == 1) {
                // SDK third party + C2S mode
                return mtgSplashHandler.isReady(token);
            } else {
                return mtgSplashHandler.isReady();
            }
        } else {
            return false;
        }
    }

    @Override
    public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {

    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, Map<String, Object> map, final Map<String, Object> mapBody) {
        // Configuration parameter map extracted from the backend
        try {
        // The activity is kept for later bid notices, and the previous bid token is cleared before
        // a new load starts.
        mContext = activity;
        token = "";
        final String placementId = (String) mapBody.get("placementId");
        final String unitId = (String) mapBody.get("unitId");
        SGVivaLog.i(getClass().getSimpleName() + " loadAd "  + unitId + ":" + placementId);
        // Both ids are required; a missing or empty one fails the load at once, before any bid or
        // preload.
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(unitId)) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "placementId or unitId is null"));
            return;
        }
            // Only bidding type 1 bids on the client first; other types go straight to the preload
            // without a bid token.
            if (getBiddingType() == 1) {
                loadAdPrice(unitId, placementId, mapBody);
            } else {
                loadSplash(unitId, placementId, mapBody, null);
            }
        } catch (Exception e) {
            // Exceptions during loading are passed to the SDK
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean win, String price) {
        // SDK third party + C2S mode
        if (mBidResponse != null && mContext != null) {
            if (win) {
                mBidResponse.sendWinNotice(mContext.getApplicationContext());
            } else {
                // A lost bid is reported with the not-highest-price reason, whatever price was
                // passed in.
                mBidResponse.sendLossNotice(mContext.getApplicationContext(), BidLossCode.bidPriceNotHighest());
            }
        }
    }

    @Override
    public void onAdClicked(MBridgeIds mBridgeIds) {
        // Ad Click callback
        SGVivaLog.i(getClass().getName() + " onAdClicked");
        callSplashAdClick();
    }

    @Override
    public void onAdTick(MBridgeIds mBridgeIds, long l) {

    }

    @Override
    public void onDismiss(MBridgeIds mBridgeIds, int i) {
        // Ad dismiss callback
        SGVivaLog.i(getClass().getName() + " onDismiss");
        callSplashAdClosed();
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
        // Ad request failure callback
        SGVivaLog.i(getClass().getName() + " onLoadFailed: " + i + ":" + s);
        callLoadFail(new TBVivaAdapterError(i, s));
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
        // Ad request success callback
        boolean isReady = isReady();
        SGVivaLog.i(getClass().getName() + " onLoadSuccess:" + isReady);
        // Load success can arrive before the handler reports ready; in that case success is
        // reported 50 ms later through handler, without a further readiness check.
        if (isReady) {
            callLoadSuccess();
        } else {
            // Report load success after a short delay
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    @Override
    public void onShowFailed(MBridgeIds mBridgeIds, String s) {
        SGVivaLog.i(getClass().getName() + " onShowFailed");
        // Ad display failed callback
        callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mtg onShowFailed:" + s));
    }

    @Override
    public void onShowSuccessed(MBridgeIds mBridgeIds) {
        // Ad display callback
        SGVivaLog.i(getClass().getName() + " onShowSuccess");
        callSplashAdShow();
    }

    @Override
    public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

    }

    @Override
    public void showAd(final Activity activity, ViewGroup viewGroup, Map<String, Object> map) {
        try {
        // Readiness is checked first; if the handler is missing or not ready, a show error is
        // reported instead.
        if (mtgSplashHandler != null && isReady()) {
            if (getBiddingType() == 0) {
                // Server mode
                viewGroup.removeAllViews();
                // The container is emptied before each show so the splash is its only child; the
                // token passed must match the one used for the preload.
                mtgSplashHandler.show(viewGroup, getHbResponseStr());
            } else if (getBiddingType() == 1) {
                // SDK third party + C2S mode
                viewGroup.removeAllViews();
                mtgSplashHandler.show(viewGroup, token);
            } else {
                viewGroup.removeAllViews();
                mtgSplashHandler.show(viewGroup);

            }
        } else {
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mtgSplashHandler is null or not ready"));
        }
        // The token is cleared after every show attempt, including the not-ready case, so a later
        // show in type 1 passes an empty token unless a new bid sets it again.
        token = "";
        } catch (Exception e) {
        // Exceptions during display are passed to the SDK
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
