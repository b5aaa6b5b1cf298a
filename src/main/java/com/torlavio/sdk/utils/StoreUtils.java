package com.torlavio.sdk.utils;

import android.content.Context;

/** Small values kept across runs (SharedPreferences "mar_sdk"). */
public class StoreUtils {
    public static void putString(Context ctx, String key, String value) {
        // apply writes to disk later but is visible in-process at once. A null value removes the
        // key.
        ctx.getSharedPreferences("mar_sdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
