/*
 * Stand-in for the common library's logger (com.egrows.sdk, not available here): a thin wrapper over
 * android.util.Log with one fixed tag; the callers pass the whole message.
 */
package com.egrows.sdk.sdk.logger;

import android.util.Log;

public final class SGVivaLog {
    private static final String TAG = "SGVivaLog";

    private SGVivaLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
