/*
 * Stand-in for the GDT ad network SDK (com.qq.e): reward video. Fill and price as in AbstractAD; showAD()
 * plays at once: show, exposure, click, complete, reward, close, each later on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD extends AbstractAD {
    private final RewardVideoADListener listener;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        super(activity, posId);
        this.listener = listener;
    }

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn, String hbResponse) {
        this(activity, posId, listener, volumeOn);
    }

    /**
     * Empty: no server-side reward check runs here, although the real SDK does one.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) { }

    public void loadAD() {
        shown = false;
        fetch();
    }

    @Override
    protected void onFill() {
        listener.onADLoad();
        listener.onVideoCached();
    }

    @Override
    protected void onNoFill(AdError error) {
        listener.onError(error);
    }

    public boolean isValid() { return loaded; }
    public boolean hasShown() { return shown; }

    public void showAD() {
        if (!loaded || shown) {
            post(() -> listener.onError(new AdError(4014, "ad not loaded or already shown")));
            return;
        }
        shown = true;
        post(listener::onADShow, listener::onADExpose, () -> click(listener::onADClick), listener::onVideoComplete,
                () -> listener.onReward(new HashMap<>()), listener::onADClose);
    }
}
