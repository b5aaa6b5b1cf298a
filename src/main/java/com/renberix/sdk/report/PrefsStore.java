/*
 * Returns every caller the same private SharedPreferences file, named "tb_viva_sdk", from whatever
 * Context it passes; the private constructor blocks instantiation.
 */
package com.renberix.sdk.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one private preferences file.
 */
public final class PrefsStore {
    private PrefsStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("tb_viva_sdk", Context.MODE_PRIVATE);
    }
}
