/*
 * Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): what its four ad objects share. No network:
 * an ad fills when its request names a placement id and the SDK was started; its eCPM is the bid floor
 * set before loadAd(), or the "price" of the bid response given to loadAd(String). Every callback comes
 * later on the main looper.
 */
package com.vivasg.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

public abstract class SGVivAd {
    protected final SGVivAdRequest request;
    protected boolean ready;
    private boolean destroyed;
    private int bidFloor, ecpm;

    protected SGVivAd(SGVivAdRequest request) {
        this.request = request;
    }

    public void loadAd() {
        load(bidFloor);
    }

    public void loadAd(String hbResponse) {
        int price = 0;
        try {
            price = new JSONObject(hbResponse).optInt("price");
        } catch (Exception ignored) {
        }
        load(price);
    }

    private void load(int price) {
        ready = false;
        ecpm = price;
        post(() -> {
            if (!SGVivaAds.sharedAds().isStarted()) onNoFill(new SGVivaAdError(600, "SDK not started"));
            else if (TextUtils.isEmpty(request.getPlacementId())) onNoFill(new SGVivaAdError(204, "no fill: no placement id"));
            else { ready = true; onFill(); }
        });
    }

    /** Called on the main looper when the ad has filled; reports the price (if any) before load success. */
    protected abstract void onFill();

    protected abstract void onNoFill(SGVivaAdError error);

    protected String placementId() {
        return request.getPlacementId();
    }

    /** Uses the ad up and posts the steps one by one, or posts notReady when there is no ad to show. */
    protected void play(Runnable notReady, Runnable... steps) {
        if (!isReady()) { post(notReady); return; }
        ready = false;
        for (Runnable step : steps) post(step);
    }

    protected void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { if (!destroyed) r.run(); });
    }

    public boolean isReady() { return ready && !destroyed; }
    public void setBidFloor(int floor) { bidFloor = floor; }
    public void setCurrency(String currency) { }
    public String getEcpm() { return String.valueOf(ecpm); }
    public void setBidEcpm(int ecpm) { }
    public void sendWinNotificationWithInfo(Map<String, Object> info) { }
    public void sendLossNotificationWithInfo(Map<String, Object> info) { }
    public void destroy() { destroyed = true; ready = false; }
}
