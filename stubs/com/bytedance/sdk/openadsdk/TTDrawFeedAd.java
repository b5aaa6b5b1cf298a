/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): a self-rendered draw (vertical
 * video) ad; as TTFeedAd.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }
}
