/*
 * Native adapters load with a Context and no container, then keep the loaded ads themselves for
 * getNativeAdDataList. The ad count and the two type settings are read from the native request and
 * the source's server extras. Show, click and show-error events go to the connector, while a
 * landing-page view is only logged.
 */
package com.renberix.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRequest;

import java.util.List;
import java.util.Map;

/** Base of the channels' native adapters. */
public abstract class TBVivaCustomNativeAdapter extends TBVivaAdBaseAdapter {
    public abstract void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract List<TBVivaNativeData> getNativeAdDataList();

    @Override
    void startLoad(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // The Activity is passed on as the Context, and the ViewGroup is dropped.
        loadAd(activity, localExtras, serverExtras);
    }

    /** The ads are kept by the adapter itself (getNativeAdDataList). */
    public void callLoadSuccess(List<TBVivaNativeData> ads) {
        // The list is not used here; only the base's success flag, ready time and connector event
        // follow.
        callLoadSuccess();
    }

    public void callNativeAdShow(TBVivaNativeData data) {
        toConnector((c, s) -> c.adapterDidStartPlayingAd(this, s));
    }

    public void callNativeAdClick(TBVivaNativeData data) {
        toConnector((c, s) -> c.adapterDidAdClick(this, s));
    }

    public void callNativeAdShowError(TBVivaAdapterError error) {
        toConnector((c, s) -> c.adapterDidFailToPlayingAd(this, s, error));
    }

    public void callNativeAdLangPageShow(TBVivaNativeData data) {
        // Only logs; the connector hears nothing of a landing-page view.
        TBVivaLogUtil.i("native landing page shown: " + data.getTitle());
    }

    /** How many ads one load asks for: the native request's count. */
    public int getAdCount() {
        // Any request that is not a TBVivaNativeRequest asks for 1 ad.
        return request instanceof TBVivaNativeRequest ? ((TBVivaNativeRequest) request).getAdCount() : 1;
    }

    /** 0 express/template, 1 self-render: the source's "nativeAdType" option. */
    public int getNativeAdType() {
        // Defaults to 1 when the option is missing or not a whole number.
        return optionInt("nativeAdType", 1);
    }

    /** 1 feed, 2 draw: the source's "nativeType" option. */
    public int getNativeType() {
        return optionInt("nativeType", 1);
    }
}
