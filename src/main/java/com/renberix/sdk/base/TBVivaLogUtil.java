/*
 * Static helpers over android.util.Log: d, i and dd log only when isEnableLog is set, while e logs
 * at error level under TAG regardless; messages pass through String.valueOf, so null is logged as
 * the text null.
 */
package com.renberix.sdk.base;

import android.util.Log;

/**
 * The mediation SDK's logger: android.util.Log behind isEnableLog (errors always log).
 */
public final class TBVivaLogUtil {
    /**
     * Mutable, so changing it changes the tag of every one-argument call.
     */
    public static String TAG = "TBVivaAd";
    public static boolean isEnableLog = false;

    private TBVivaLogUtil() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isEnableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isEnableLog) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Verbose dump (whole responses). */
    public static void dd(String tag, String msg) {
        if (isEnableLog) Log.v(tag, String.valueOf(msg));
    }
}
