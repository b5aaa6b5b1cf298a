/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk), which cannot be had here: what its ad handlers
 * share (no class of the real SDK). No network: a handler fills when MBridgeSDK.init has run and it has a
 * unit id (loading from a bid: and a non-empty bid token); every callback comes later on the main looper.
 * Showing uses the ad up; after stop() no callback comes.
 */
package com.mbridge.msdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

public abstract class MBAdHandler {
    protected final String unitId;
    protected final MBridgeIds ids = new MBridgeIds();
    private boolean ready, stopped;

    /** The unit id is what fills; the placement ids the SDK's handlers take are not used. */
    protected MBAdHandler(String unitId) {
        this.unitId = unitId;
    }

    /** A handler built from a properties map ("unit_id"). */
    protected MBAdHandler(Map<String, ?> properties) {
        this((String) properties.get("unit_id"));
    }

    /** A plain load (fromBid false) or one from a bid token; onFill or onNoFill comes later. */
    protected void load(boolean fromBid, String token) {
        ready = false;
        post(() -> {
            String error = !MBridgeSDK.initialised ? "SDK not initialised"
                    : TextUtils.isEmpty(unitId) ? "no fill: no unit id"
                    : fromBid && TextUtils.isEmpty(token) ? "no fill: no bid token" : null;
            if (error != null) onNoFill(error);
            else { ready = true; onFill(); }
        });
    }

    protected abstract void onFill();

    protected abstract void onNoFill(String error);

    protected boolean ready() {
        return ready && !stopped;
    }

    /** Uses the ad up and posts the steps one by one, or posts notReady when there is no ad to show. */
    protected void show(Runnable notReady, Runnable... steps) {
        if (!ready()) { post(notReady); return; }
        ready = false;
        for (Runnable step : steps) post(step);
    }

    protected void stop() {
        stopped = true;
    }

    protected void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { if (!stopped) r.run(); });
    }
}
