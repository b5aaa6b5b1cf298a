/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk, channel 13), which cannot be had
 * here: its entry point. init keeps the app id; ads refuse to load before it. The personalisation switch is
 * taken and kept nowhere. No network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    private static String appId;

    public static String getSDKVersion() {
        return "5.1.0";
    }

    public static void init(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        TTAdSdk.appId = appId;
    }

    static boolean isInitSuccess() {
        return appId != null;
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public static void setPersonalized(boolean on) {
    }
}
