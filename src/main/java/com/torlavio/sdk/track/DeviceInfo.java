/*
 * Static lookups that each wrap one platform call and turn a null result or a thrown exception
 * into an empty string, so callers never need null checks.
 */
package com.torlavio.sdk.track;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device facts for activation; each answers "" when unavailable and never throws. */
class DeviceInfo {

    static String getImei(Context ctx) {
        try {
            // Checked first because getDeviceId throws without READ_PHONE_STATE; a missing
            // permission gives "" without reaching the telephony service.
            if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
            return orEmpty(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    static String getAndroidId(Context ctx) {
        try {
            return orEmpty(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    static String getMacAddress(Context ctx) {
        try {
            // The application context is used for the Wi-Fi service, whatever kind of context is
            // passed in.
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    static String getDeviceModel() {
        return orEmpty(Build.MODEL);
    }

    /** The system's HTTP agent (no WebView: this runs on the device-id SDK's callback thread). */
    static String getUserAgent(Context ctx) {
        // The system property may be unset, which gives ""; the context argument is not used.
        return orEmpty(System.getProperty("http.agent"));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
