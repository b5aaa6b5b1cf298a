/*
 * Stand-in for the common library's dp conversion helper (com.egrows.sdk, not available here).
 */
package com.egrows.sdk.sdk.common.utils;

import android.content.Context;

public final class Dips {
    private Dips() {
    }

    public static int dipsToIntPixels(float dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int asIntPixels(float dips, Context context) {
        return dipsToIntPixels(dips, context);
    }
}
