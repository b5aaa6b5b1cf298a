/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): its entry point. init needs a context, an app id
 * and an app key; the handlers refuse to fill before it. The privacy settings are taken and kept nowhere:
 * nothing leaves this machine.
 */
package com.mbridge.msdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    static boolean initialised;

    public void setUserPrivateInfoType(Context context, String key, int value) { }

    public void setDoNotTrackStatus(boolean doNotTrack) { }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        if (context == null || TextUtils.isEmpty(configuration.get("appId")) || TextUtils.isEmpty(configuration.get("appKey"))) {
            throw new IllegalArgumentException("context, appId and appKey are required");
        }
        initialised = true;
    }
}
