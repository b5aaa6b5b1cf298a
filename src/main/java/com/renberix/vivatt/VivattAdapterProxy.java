package com.renberix.vivatt;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects the TT SDK (channel 13) to the mediation layer: init with the strategy's app id, then one
 * TTAdNative for every TT loader.
 */
public class VivattAdapterProxy extends TBVivaCustomAdapterProxy {
    /**
     * Shared by all TT loaders. Each initializeADN replaces it.
     */
    private static TTAdNative ttAdNative;

    /** Null until the channel has been initialised. */
    public static TTAdNative getTTAdNative() {
        return ttAdNative;
    }

    /** The first number in a TT error message, the network's own reason code; "" when it has none. */
    public static String getReason(String msg) {
        // Example: "error 102: timeout" gives "102". Null or empty input gives "".
        Matcher m = Pattern.compile("\\d+").matcher(TextUtils.isEmpty(msg) ? "" : msg);
        return m.find() ? m.group() : "";
    }

    @Override
    public String getNetworkSdkVersion() {
        return TTAdSdk.getSDKVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> serviceExtrasData) {
        try {
            // A null map or a non-String appId throws here and ends in callInitFail.
            String appId = (String) serviceExtrasData.get("appId");
            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            TTAdSdk.init(context, appId);
            // Applied right after init, and again by notifyPrivacyStatusChange when consent
            // changes.
            TTAdSdk.setPersonalized(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
            ttAdNative = TTAdSdk.createAdNative(context);
            // Reported only after ttAdNative is set, so loaders that start on success find it
            // non-null.
            callInitSuccess();
        } catch (Throwable e) {
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        TTAdSdk.setPersonalized(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
    }
}
