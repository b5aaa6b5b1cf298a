/*
 * Stand-in for the GDT (Tencent) ad network SDK, com.qq.e, which cannot be had here: the SDK entry point.
 * init keeps the app id; the ads answer no fill before it. The manager gives the bidding token's parts.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String appId) { GDTAdSdk.appId = appId; }

    public static boolean isInitialized() { return !TextUtils.isEmpty(appId); }

    public static AdManager getGDTAdManger() { return new AdManager(); }

    /** What getGDTAdManger() returns: the buyer id (from the app id) and a placement's SDK info, empty before init. */
    public static class AdManager {
        public String getBuyerId(Map<String, Object> params) { return isInitialized() ? "buyer-" + appId : ""; }

        public String getSDKInfo(String posId) {
            return isInitialized() && !TextUtils.isEmpty(posId) ? "{\"app_id\":\"" + appId + "\",\"pos_id\":\"" + posId + "\"}" : "";
        }
    }
}
