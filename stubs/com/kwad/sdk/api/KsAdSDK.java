/*
 * Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api, channel 19), which cannot be had here: the
 * SDK entry point. init keeps the config (an app id is required); the load manager refuses to fill before
 * it. The personal-recommendation switch is taken and kept nowhere. No network.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public final class KsAdSDK {
    private static final KsLoadManager loadManager = new StandInLoadManager();
    private static SdkConfig config;

    private KsAdSDK() {
    }

    public static String getSDKVersion() {
        return "3.3.40";
    }

    public static void setPersonalRecommend(boolean on) {
    }

    public static synchronized void init(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null || TextUtils.isEmpty(sdkConfig.appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        config = sdkConfig;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    static synchronized boolean isInitialised() {
        return config != null;
    }
}
