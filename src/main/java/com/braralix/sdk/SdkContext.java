package com.braralix.sdk;

import android.content.Context;

/**
 * The SDK's application context. The host (or the SDK's initialiser) sets it once with init before
 * any component converts sizes with it.
 */
public final class SdkContext {
    private static Context context;

    private SdkContext() {
    }

    public static void init(Context c) {
        // Keeps the application context, not the Activity, in the static field. It stays null
        // until init.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
