/*
 * Loads and shows a full-screen video ad through the ad SDK for an interstitial adapter and relays
 * each lifecycle event to that adapter. loadAd builds the request slot and starts loading. The ad
 * is stored when the SDK delivers it, load success is signalled once it is cached, and bidding
 * placements also report a price. showAd, isReady, win and loss act on that stored ad, so they
 * take effect only after a load has delivered one, and destroy clears it.
 */
package com.renberix.vivatt;

import android.app.Activity;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class VivattFullScreenVideoAd extends VivattInterstitialAd {
    private TTFullScreenVideoAd mTTFullScreenVideoAd;

    /**
     * Receives every load, play and bidding callback.
     */
    private TBVivaCustomInterstitialAdapter adapter;

    public VivattFullScreenVideoAd(TBVivaCustomInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Load failures go to callLoadFail and show failures to callVideoAdPlayError; each is dropped
     * when no adapter was given.
     */
    private void failToOutWhenLoad(TBVivaAdapterError adapterError) {
        if (adapter != null) {
            adapter.callLoadFail(adapterError);
        }
    }

    private void failToOutWhenShow(TBVivaAdapterError adapterError) {
        if (adapter != null) {
            adapter.callVideoAdPlayError(adapterError);
        }
    }

    @Override
    public void loadAd(String placeId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {

                /**
                 * 全屏广告加载失败回调
                 */
                @Override
                public void onError(int code, String message) {

                    // Load error: the SDK code is passed on with a reason from
                    // VivattAdapterProxy.getReason and the raw message.
                    VivattFullScreenVideoAd.this.failToOutWhenLoad(new TBVivaAdapterError(code, VivattAdapterProxy.getReason(message), message));
                }

                // The no-argument cached callback is ignored; success is reported from the
                // overload that receives the ad.
                @Override
                public void onFullScreenVideoCached() {

                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                    // Load success is reported only once the video is cached, not when the ad
                    // object first arrives.
                    if (adapter != null)
                        adapter.callLoadSuccess();
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    // Stores the ad for isReady, showAd, win and loss, then attaches a listener
                    // that maps each SDK event to a single adapter call.
                    mTTFullScreenVideoAd = ttFullScreenVideoAd;

                    mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {

                            if (adapter != null)
                                adapter.callVideoAdShow();
                        }

                        @Override
                        public void onAdVideoBarClick() {

                            if (adapter != null)
                                adapter.callVideoAdClick();
                        }

                        @Override
                        public void onAdClose() {

                            if (adapter != null)
                                adapter.callVideoAdClosed();

                        }

                        @Override
                        public void onVideoComplete() {

                            if (adapter != null)
                                adapter.callVideoAdPlayComplete();
                        }

                        @Override
                        public void onSkippedVideo() {

                            if (adapter != null)
                                adapter.callVideoAdSkipped();
                        }

                    });

                    if (mTTFullScreenVideoAd != null) {
                        // For bidding type 1 the bid comes from the ad's media extra info under
                        // price, converted with String.valueOf; when the map or the entry is
                        // missing the bid is 0. A price entry of 12.5, for example, yields the bid
                        // string 12.5.
                        if (adapter.getBiddingType() == 1) {
                            String ecpm = "0";
                            Map<String, Object> map = mTTFullScreenVideoAd.getMediaExtraInfo();
                            if (map != null) {
                                Object price =  map.get("price");
                                if (price != null) {
                                    ecpm = String.valueOf(price);
                                }
                            }
                            if (adapter != null)
                                adapter.callLoadBiddingSuccess(new BidPrice(ecpm));
                        }
                    }
                }
            };

            TTAdNative ttAdNative = VivattAdapterProxy.getTTAdNative();
            // 创建广告请求参数AdSlot,具体参数含义参考文档
            AdSlot adSlot;
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(placeId)
                    .setSupportDeepLink(true)
                    .setUserID("");

            // Only the String values empty or 0, or a missing templateType, request an accepted
            // express size of 500 by 500; any other value, including a non-String such as an
            // Integer 0, leaves the size unset.
            Object expressRender = serverExtras.get("templateType");
            if (expressRender == null || expressRender.equals("") || expressRender.equals("0")) {
                adSlotBuilder.setExpressViewAcceptedSize(500,500);
            }

            adSlot = adSlotBuilder.build();

            //请求广告，调用全屏视频广告异步请求接口
            ttAdNative.loadFullScreenVideoAd(adSlot, fullScreenVideoAdListener);

        } catch (Throwable e) {

            // Any exception thrown while building or sending the request becomes a load failure
            // with the adapter-load error code and the exception message.
            failToOutWhenLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "TT catch error load " + e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {

        // Ready only when an ad is held and the current elapsed realtime is below the ad's
        // expiration timestamp.
        return mTTFullScreenVideoAd != null && SystemClock.elapsedRealtime() < mTTFullScreenVideoAd.getExpirationTimestamp();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> showExtras, Map<String, Object> serverExtras) {

        try {

            if (mTTFullScreenVideoAd != null) {
                // For bidding type 1 the eCpm server extra must be a String holding a number,
                // which is parsed and set as the ad's price before showing. A non-String or
                // unparsable value throws, and the catch turns it into a play error, so the ad is
                // not shown.
                if (adapter.getBiddingType() == 1) {
                    Object price =  serverExtras.get("eCpm");
                    if (price != null) {
                        mTTFullScreenVideoAd.setPrice(Double.parseDouble((String) price));
                    }
                }

                mTTFullScreenVideoAd.showFullScreenVideoAd(activity);
            } else {
                // Showing with no loaded ad reports a play error instead of throwing.
                failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mTTFullScreenVideoAd is null when show"));
            }


        } catch (Throwable e) {

            failToOutWhenShow(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "TT catch error when show " + e.getMessage()));
        }
    }

    @Override
    public void destroy() {

        if (mTTFullScreenVideoAd != null) {

            // Only drops the reference, so isReady then returns false and showAd reports a play
            // error; no SDK method is called here.
            mTTFullScreenVideoAd = null;
        }
    }

    @Override
    public void win(double price) {

        if (mTTFullScreenVideoAd != null) {

            // The bid outcome is forwarded to the loaded ad; with no ad, both win and loss do
            // nothing.
            mTTFullScreenVideoAd.win(price);
        }
    }

    @Override
    public void loss(double price, String reason, String winner) {

        if (mTTFullScreenVideoAd != null) {

            mTTFullScreenVideoAd.loss(price, reason, winner);
        }
    }
}
