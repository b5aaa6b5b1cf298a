/*
 * Loads one Mintegral native advanced ad into a view of a set size and reports it through the
 * AdListener given at construction. loadAd takes the view size from local extras and the video
 * options from server extras, attaches an SDK listener, then starts the load with a bid token or
 * without one, according to the adapter's bidding type. The SDK callbacks fill nativeAdDataList,
 * which isReady and getNativeAdDataList expose, and they pass click, impression and close events
 * to every stored entry. onResume, onPause and destroy act on the handler built by the latest
 * loadAd.
 */
package com.renberix.mtg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralNativeExpressAd extends MintegralNativeAd {
    /**
     * Serves both as the context for the SDK handler and as the source of screen density in
     * dipsToIntPixels.
     */
    private Activity mActivity;
    private TBVivaCustomNativeAdapter adapter;
    private MintegralNativeAd.AdListener adListener;

    public MintegralNativeExpressAd(Activity activity, TBVivaCustomNativeAdapter adapter, MintegralNativeAd.AdListener adListener) {
        this.mActivity = activity;
        this.adapter = adapter;
        this.adListener = adListener;
    }


    /**
     * Holds the wrapped ad for the current load. loadAd clears it, onLoadSuccessed appends to it,
     * and isReady returns true while it has any entry.
     */
    private List<TBVivaNativeData> nativeAdDataList = new ArrayList<>();
    /**
     * Built again on every loadAd and set to null by destroy, after which onResume and onPause do
     * nothing.
     */
    private MBNativeAdvancedHandler mbNativeAdvancedHandler;

    /**
     * Reads three optional values from the server extras and maps each recognized one to a handler
     * setting; a missing, empty or unrecognized value leaves that setting untouched.
     * autoPlayPolicy maps WIFI, ALWAYS and NEVER to 1, 3 and 2. autoPlayMuted maps "1" and "0" to
     * mute states 1 and 2. showClose maps "1" and "0" to the positive and negative close button
     * states.
     */
    private void setVideoOption(MBNativeAdvancedHandler nativeHandler, Map<String, Object> extras) {
        if (extras != null) {
            try {
                Object autoPlayPolicy = extras.get("autoPlayPolicy");
                Object autoPlayMuted = extras.get("autoPlayMuted");
                Object showClose = extras.get("showClose");
                // The CharSequence cast throws if a value is not a string-like object, and the
                // catch below then skips every setting after that point. For example, an Integer
                // autoPlayPolicy leaves both the mute and close settings unchanged.
                if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
                    if (autoPlayPolicy.equals("WIFI")) {
                        nativeHandler.autoLoopPlay(1);
                    } else if (autoPlayPolicy.equals("ALWAYS")) {
                        nativeHandler.autoLoopPlay(3);
                    } else if (autoPlayPolicy.equals("NEVER")) {
                        nativeHandler.autoLoopPlay(2);
                    }
                }

                if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                    if (autoPlayMuted.equals("1")) {
                        nativeHandler.setPlayMuteState(1);
                    } else if (autoPlayMuted.equals("0")) {
                        nativeHandler.setPlayMuteState(2);
                    }
                }

                if (!TextUtils.isEmpty((CharSequence) showClose)) {
                    if (showClose.equals("1")) {
                        nativeHandler.setCloseButtonState(MBMultiStateEnum.positive);
                    } else if (showClose.equals("0")) {
                        nativeHandler.setCloseButtonState(MBMultiStateEnum.negative);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadAd(String placementId, String unitId, Map<String, Object> localExtras, Map<String, Object> serverExtra, String bidToken) {
        try {
            // Cleared first so that entries from an earlier load are not counted by isReady or
            // passed to the listener again.
            nativeAdDataList.clear();
            SGVivaLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);

            // Fallback size in raw pixels, used as it stands when there are no local extras. Only
            // sizes read from the extras are converted from dips.
            int expressViewWidth = 1020;
            int expressViewHeight = 573;

            if (localExtras != null) {
                try {

                    // A missing or zero width keeps 1020 px; any other width is converted from
                    // dips. A missing or zero height is derived from the width already resolved,
                    // as width * 9 / 16: 360 dp at density 3.0 gives 1080 px wide and 1080 * 9 /
                    // 16 = 607 px high.
                    int width = localExtras.get("ad_key_width") == null || (int) localExtras.get("ad_key_width") == 0 ? expressViewWidth : dipsToIntPixels((Integer) localExtras.get("ad_key_width"));
                    expressViewHeight = localExtras.get("ad_key_height") == null || (int) localExtras.get("ad_key_height") == 0 ? width * 9 / 16 : dipsToIntPixels((Integer) localExtras.get("ad_key_height"));
                    // The width is assigned only after both values resolve. So if either lookup
                    // throws, for example on a non-Integer value, the width stays 1020 and the
                    // catch resets the height to 573.
                    expressViewWidth = width;
                } catch (Exception e) {
                    expressViewHeight = 573;
                }
            }

            TBVivaLogUtil.d(TBVivaLogUtil.TAG, expressViewWidth + "-----expressViewWidth--------expressViewHeight-------:" + expressViewHeight);

            // This field must hold the handler before any callback runs, because onLoadSuccessed
            // reads it to get the ad view and passes it to the data wrapper.
            mbNativeAdvancedHandler = new MBNativeAdvancedHandler(mActivity, placementId, unitId);
            mbNativeAdvancedHandler.setNativeViewSize(expressViewWidth, expressViewHeight);
            setVideoOption(mbNativeAdvancedHandler, serverExtra);
            mbNativeAdvancedHandler.setAdListener(new NativeAdvancedAdListener() {
                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onClick---------");
                    // Events are not matched to a particular ad: every stored entry gets the
                    // click, and adListener is told once per entry. The cast holds because
                    // onLoadSuccessed adds only MintegralExpressAdData.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            TBVivaNativeData tbBaseAdData = nativeAdDataList.get(i);
                            MintegralExpressAdData mintegralBaseAdData = (MintegralExpressAdData) tbBaseAdData;
                            if (mintegralBaseAdData != null) {
                                mintegralBaseAdData.onADClicked();
                                if (adListener != null) {
                                    adListener.onADClicked(tbBaseAdData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {

                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onClose(MBridgeIds mBridgeIds) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onClose---------");
                    // Close reaches the data entries only; adListener gets no close callback from
                    // here.
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            MintegralExpressAdData mintegralBaseAdData = (MintegralExpressAdData) nativeAdDataList.get(i);
                            if (mintegralBaseAdData != null) {
                                mintegralBaseAdData.onADClosed();
                            }
                        }
                    }
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    ViewGroup mAdvancedNativeView = null;
                    if (mbNativeAdvancedHandler != null) {
                        mAdvancedNativeView = mbNativeAdvancedHandler.getAdViewGroup();
                    }
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onLoadSuccessed---------" + mAdvancedNativeView);
                    // A view that already has a parent is handled like a missing view. Both are
                    // reported as a failure with error code 0, not the adapter load error code.
                    if (mAdvancedNativeView != null && mAdvancedNativeView.getParent() == null) {
                        MintegralExpressAdData mintegralNativeAdData = new MintegralExpressAdData(mbNativeAdvancedHandler, adapter, mAdvancedNativeView);
                        nativeAdDataList.add(mintegralNativeAdData);
                        if (adListener != null) {
                            // The listener receives the whole list, not just the entry just added.
                            adListener.onNativeAdLoadSuccess(nativeAdDataList);
                        }
                    } else {
                        if (adListener != null) {
                            TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(0, "mAdvancedNativeView is null");
                            adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                        }
                    }
                }

                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                    TBVivaLogUtil.d("-----------onLoadFailed---------" + s);
                    if (adListener != null) {
                        // Carries the SDK's failure message under the adapter load error code.
                        TBVivaAdapterError tbVivaAdapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s);
                        adListener.onNativeAdFailToLoad(tbVivaAdapterError);
                    }
                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG, "-----------onLogImpression---------");
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        for (int i = 0; i < nativeAdDataList.size(); i++) {
                            TBVivaNativeData tbBaseAdData = nativeAdDataList.get(i);
                            MintegralExpressAdData mintegralBaseAdData = (MintegralExpressAdData) tbBaseAdData;
                            if (mintegralBaseAdData != null) {
                                // Impressions reach every entry in the same way as clicks, with
                                // one adListener call per entry.
                                mintegralBaseAdData.onADExposure();
                                if (adListener != null) {
                                    adListener.onADExposure(tbBaseAdData);
                                }
                            }
                        }
                    }
                }
            });


            mbNativeAdvancedHandler.onResume();
            // Bidding type 0 loads with the header-bidding response string kept on the adapter.
            // Type 1 loads with the bidToken passed to loadAd. Any other value loads without a
            // token.
            int biddingType = adapter.getBiddingType();
            if (biddingType == 0) {
                mbNativeAdvancedHandler.loadByToken(adapter.getHbResponseStr());
            } else if (biddingType == 1) {
                mbNativeAdvancedHandler.loadByToken(bidToken);
            } else {
                mbNativeAdvancedHandler.load();
            }

        } catch (Throwable throwable) {
            // Any Throwable raised during setup or the load call is reported as a load failure
            // carrying the throwable's message.
            if (adListener != null) {
                adListener.onNativeAdFailToLoad(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage()));
            }
        }
    }


    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds a positive
     * result to the nearest pixel: 101 dips at density 1.5 gives 151.5 + 0.5 = 152.
     */
    public int dipsToIntPixels(int dips) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dips * density + 0.5F);
    }


    @Override
    public List<TBVivaNativeData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    @Override
    public boolean isReady() {
        // Stays true from a successful load until the next loadAd clears the list; destroy does
        // not clear it.
        return nativeAdDataList.size() > 0;
    }

    @Override
    public void onResume(Activity activity) {
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.onPause();
        }
    }

    @Override
    public void destroy() {
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.release();
            // Setting the field to null makes a second destroy, and any later onResume or onPause,
            // do nothing.
            mbNativeAdvancedHandler = null;
        }
    }
}
