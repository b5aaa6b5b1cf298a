/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): what its loaded ads share (the
 * stand-in's own base, not an SDK type). The media extra "price" is the number after the code id's last
 * '-' ("tt-inters-30" bids 30; no number, no price). Win and loss notices are accepted.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class TTAdBase {
    final Context context;
    final AdSlot slot;
    private final Map<String, Object> mediaExtra = new HashMap<>();

    TTAdBase(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
        String price = slot.codeId.substring(slot.codeId.lastIndexOf('-') + 1);
        if (price.matches("\\d{1,9}")) mediaExtra.put("price", Integer.valueOf(price));
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtra; }
    public void win(double price) { }
    public void loss(double price, String reason, String winner) { }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
