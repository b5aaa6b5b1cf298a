/*
 * Stand-in for the BeiZi/AdScope ad network SDK (com.beizi.fusion, channel 27), which cannot be had here:
 * its entry point. init keeps the app id and the host's controller; no ad formats. No network.
 */
package com.beizi.fusion;

import android.content.Context;
import android.text.TextUtils;

public final class BeiZis {
    private static String appId, oaidVersion;
    private static BeiZiCustomController controller;
    private static boolean personalized = true;

    public static String getSdkVersion() {
        return "4.90.2";
    }

    public static void setOaidVersion(String version) {
        oaidVersion = version;
    }

    public static void init(Context context, String appId, BeiZiCustomController controller) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        BeiZis.appId = appId;
        BeiZis.controller = controller;
    }

    public static void setSupportPersonalized(boolean on) {
        personalized = on;
    }
}
