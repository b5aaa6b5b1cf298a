/*
 * Stand-in for the common library's ClientMetadata (com.egrows.sdk, not available here): the process's
 * application Context and a non-blocking network check. The user id and window insets it is given are
 * kept nowhere: nothing here reads them.
 */
package com.egrows.sdk.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowInsets;

public final class ClientMetadata {
    private static volatile ClientMetadata sInstance;
    private final Context context;

    private ClientMetadata(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null until {@link #getInstance(Context)} has run. */
    public static ClientMetadata getInstance() {
        return sInstance;
    }

    /** Sets up the process's instance (again, when the application Context changed). */
    public static synchronized ClientMetadata getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new ClientMetadata(context);
        }
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    /** Asks ConnectivityManager only (no DNS or socket), so it is safe on the main thread. */
    public boolean isNetworkConnected(String url) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setUserId(String userId) {
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public void setWindInsets(WindowInsets insets) {
    }
}
