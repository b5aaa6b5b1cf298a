/*
 * Stand-in for the channel-9 ("VIVA") ad network SDK, com.vivasg.sdk, which cannot be had here: the SDK
 * entry point. It keeps the personalised-ads switch and the start options (the other privacy settings are
 * taken and kept nowhere); the ad objects refuse to load before startWithOptions. No network.
 */
package com.vivasg.sdk;

import android.content.Context;
import android.text.TextUtils;

public final class SGVivaAds {
    private static SGVivaAds instance;
    private boolean personalized = true;
    private SGVivaAdOptions options;

    public static String getVersion() {
        return "3.6.0";
    }

    public static synchronized SGVivaAds sharedAds() {
        if (instance == null) instance = new SGVivaAds();
        return instance;
    }

    public void setDebugEnable(boolean debug) { }
    public void setUserAge(int age) { }
    public void setAdult(boolean adult) { }
    public void setIsAgeRestrictedUser(boolean restricted) { }
    public void setUserGDPRConsentStatus(int status) { }
    public void setPersonalizedAdvertisingOn(boolean on) { personalized = on; }
    public boolean isPersonalizedAdvertisingOn() { return personalized; }

    public void startWithOptions(Context context, SGVivaAdOptions options) {
        if (context == null || options == null || TextUtils.isEmpty(options.getAppId())) {
            throw new IllegalArgumentException("context and appId are required");
        }
        this.options = options;
    }

    boolean isStarted() {
        return options != null;
    }
}
