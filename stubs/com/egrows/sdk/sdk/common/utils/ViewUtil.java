/*
 * Stand-in for the common library's view helper (com.egrows.sdk, not available here).
 */
package com.egrows.sdk.sdk.common.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
