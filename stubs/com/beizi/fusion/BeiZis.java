/*
 * Stand-in for the BeiZi/AdScope ad network SDK (com.beizi.fusion, channel 27), which cannot be had here:
 * its entry point. init checks for a context and an app id; no ad formats, so the rest (OAID version,
 * controller, personalisation) is taken and kept nowhere. No network.
 */
package com.beizi.fusion;

import android.content.Context;
import android.text.TextUtils;

public final class BeiZis {
    public static String getSdkVersion() {
        return "4.90.2";
    }

    public static void setOaidVersion(String version) {
    }

    public static void init(Context context, String appId, BeiZiCustomController controller) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
    }

    public static void setSupportPersonalized(boolean on) {
    }
}
