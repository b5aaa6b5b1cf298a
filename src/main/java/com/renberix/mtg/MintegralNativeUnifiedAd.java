/*
 * Loads Mintegral native ads as Campaign objects and wraps each one in a MintegralNativeAdData for
 * the AdListener given at construction. loadAd builds the request properties for one ad with 720
 * by 480 video, defines a load listener and a tracking listener, then creates a bidding or a plain
 * handler according to the adapter's bidding type and starts the load. Wrapped entries live in
 * nativeAdDataList, which isReady and getNativeAdDataList expose. A click goes to the entries
 * whose campaign matches and an impression goes to every entry. destroy releases whichever handler
 * type was created.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.content.Context;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralNativeUnifiedAd extends MintegralNativeAd {
    private Context mContext;
    /**
     * Typed as Object because it holds either an MBBidNativeHandler or an MBNativeHandler,
     * depending on the bidding type. Each data wrapper receives it, and destroy checks its runtime
     * type to pick the matching release call.
     */
    private Object mNativeHandle;
    private TBVivaCustomNativeAdapter adapter;
    private AdListener adListener;

    public MintegralNativeUnifiedAd(Context context, TBVivaCustomNativeAdapter adapter, AdListener adListener) {
        this.mContext = context;
        this.adapter = adapter;
        this.adListener = adListener;
    }

    /**
     * Cleared at the start of each load and filled in onAdLoaded; isReady returns true while it
     * has entries.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();


    @Override
    public void loadAd(String placementId, String unitId, Map<String, Object> localExtras, Map<String, Object> serverExtra, String bidToken) {
        try {
            nativeAdDataList.clear();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);

            // The properties start from the SDK's values for this placement and unit. ad_num 1
            // requests a single ad, and video is enabled at 720 by 480.
            Map<String, Object> properties = MBNativeHandler.getNativeProperties(placementId, unitId);
            properties.put("ad_num", 1);
            properties.put("native_video_width", 720);
            properties.put("native_video_height", 480);
            properties.put("videoSupport", true);

            NativeListener.NativeAdListener nativeAdListener = new NativeListener.NativeAdListener() {
                @Override
                public void onAdLoaded(List<Campaign> list, int i) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onAdLoaded---------");
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            Campaign campaign = list.get(j);
                            // The listener reads the mNativeHandle field when the callback runs,
                            // not when the listener is built. So the wrapper gets the handler
                            // assigned in the bidding branch below, even though that assignment
                            // comes after this listener is defined. serverExtra and adListener are
                            // also passed to each wrapper.
                            MintegralNativeAdData mintegralNativeAdData = new MintegralNativeAdData(mNativeHandle, campaign, adapter, serverExtra, adListener);
                            nativeAdDataList.add(mintegralNativeAdData);
                        }
                        if (adListener != null) {
                            // Every campaign is wrapped before the single success callback, which
                            // receives the full list.
                            adListener.onNativeAdLoadSuccess(nativeAdDataList);
                        }
                    } else {
                        // A null or empty campaign list is reported as a load failure, so the
                        // listener is not left without an answer.
                        if (adListener != null) {
                            TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "campaigns is null or size be 0");
                            adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                        }
                    }
                }

                @Override
                public void onAdLoadError(String s) {
                    TBVivaLogUtil.d("-----------onAdLoadError---------:" + s);
                    if (adListener != null) {
                        TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s);
                        adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                    }
                }

                @Override
                public void onAdClick(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onAdClick---------");
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            TBVivaNativeData tbBaseAdData = nativeAdDataList.get(i);
                            MintegralNativeAdData mintegralBaseAdData = (MintegralNativeAdData) tbBaseAdData;
                            Campaign baseCampaign = mintegralBaseAdData.getCampaign();
                            // Only entries whose campaign equals the clicked campaign are marked
                            // clicked and reported to adListener.
                            if (baseCampaign != null && baseCampaign.equals(campaign)) {
                                mintegralBaseAdData.onADClicked();

                                if (adListener != null) {
                                    adListener.onADClicked(tbBaseAdData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdFramesLoaded(List<Frame> list) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onAdFramesLoaded---------");

                }

                @Override
                public void onLoggingImpression(int i) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onLoggingImpression---------:" + i);
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int j = 0; j < nativeAdDataList.size(); j++) {
                            TBVivaNativeData tbBaseAdData = nativeAdDataList.get(j);
                            MintegralNativeAdData mintegralBaseAdData = (MintegralNativeAdData) tbBaseAdData;
                            if (mintegralBaseAdData.getCampaign() != null) {
                                mintegralBaseAdData.onADExposure();
                                if (adListener != null) {
                                    adListener.onADExposure(tbBaseAdData);
                                }
                            }
                        }
                    }
                }
            };

            // These tracking callbacks only log. onInterceptDefaultLoadingDialog returns false, so
            // the default loading dialog is not intercepted.
            NativeListener.NativeTrackingListener trackingListener = new NativeListener.NativeTrackingListener() {
                @Override
                public void onDismissLoading(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onAdFramesLoaded---------");
                }

                @Override
                public void onShowLoading(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onAdFramesLoaded---------");

                }

                @Override
                public void onDownloadFinish(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onDownloadFinish---------");
                }

                @Override
                public void onDownloadProgress(int i) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onDownloadProgress---------");
                }

                @Override
                public void onDownloadStart(Campaign campaign) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onDownloadStart---------");
                }

                @Override
                public void onRedirectionFailed(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onRedirectionFailed---------");

                }

                @Override
                public boolean onInterceptDefaultLoadingDialog() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onInterceptDefaultLoadingDialog---------");

                    return false;
                }

                @Override
                public void onFinishRedirection(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onFinishRedirection---------");

                }

                @Override
                public void onStartRedirection(Campaign campaign, String s) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onStartRedirection---------");

                }
            };
            // Types 0 and 1 both create an MBBidNativeHandler and call bidLoad; they differ only
            // in the token source, the adapter's stored header-bidding response for 0 and the
            // bidToken argument for 1. Any other type uses a plain MBNativeHandler with load. In
            // each branch both listeners are attached before the load starts.
            int biddingType = adapter.getBiddingType();
            if (biddingType == 0) {
                mNativeHandle = new MBBidNativeHandler(properties, mContext);
                MBBidNativeHandler nativeHandler = (MBBidNativeHandler) mNativeHandle;
                nativeHandler.setAdListener(nativeAdListener);
                nativeHandler.setTrackingListener(trackingListener);
                nativeHandler.bidLoad(adapter.getHbResponseStr());
            } else if (biddingType == 1) {
                mNativeHandle = new MBBidNativeHandler(properties, mContext);
                MBBidNativeHandler nativeHandler = (MBBidNativeHandler) mNativeHandle;
                nativeHandler.setAdListener(nativeAdListener);
                nativeHandler.setTrackingListener(trackingListener);
                nativeHandler.bidLoad(bidToken);
            } else {
                mNativeHandle = new MBNativeHandler(properties, mContext);
                MBNativeHandler nativeHandler = (MBNativeHandler) mNativeHandle;
                nativeHandler.setAdListener(nativeAdListener);
                nativeHandler.setTrackingListener(trackingListener);
                nativeHandler.load();
            }
        } catch (Throwable throwable) {
            // Any Throwable raised during setup or the load call is reported as a load failure
            // carrying the throwable's message.
            if (adListener != null) {
                adListener.onNativeAdFailToLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage()));
            }
        }
    }

    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    @Override
    public boolean isReady() {
        return nativeAdDataList.size() > 0;
    }

    /**
     * Lifecycle forwarding does nothing for this ad type; only destroy acts on the handler.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void destroy() {
        // The release call is chosen by handler type: release for the plain handler, bidRelease
        // for the bidding one. The field is then set to null, so a second destroy does nothing.
        if (mNativeHandle != null) {
            if (mNativeHandle instanceof MBNativeHandler) {
                ((MBNativeHandler) mNativeHandle).release();
            } else if (mNativeHandle instanceof MBBidNativeHandler) {
                ((MBBidNativeHandler) mNativeHandle).bidRelease();
            }
            mNativeHandle = null;
        }
    }

    /**
     * Returns the listener given at construction, the same one passed to every data wrapper.
     */
    public AdListener getAdListener() {
        return adListener;
    }
}
