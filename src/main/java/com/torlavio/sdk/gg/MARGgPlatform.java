package com.torlavio.sdk.gg;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.log.Log;

/**
 * The ad facade the JS bridge calls. Its placements come with the ad stack (SigMobAdCtrl), which
 * nothing starts yet: until then no ad is ready, so every flag is false, show/hide have nothing to
 * act on, and a video asked for ends unrewarded (100, "0") as RewardVideoAd ends one not ready.
 */
public class MARGgPlatform {

    private static final String TAG = "MARSDK-Gg";
    private static final MARGgPlatform INSTANCE = new MARGgPlatform();

    public static MARGgPlatform getInstance() {
        return INSTANCE;
    }

    public boolean getCustomSwitch() {
        return MggControl.getInstance().getCustomSwitch();
    }

    public boolean getVideoFlag() { return false; }
    public boolean getIntersFlag() { return false; }
    public boolean getBigNativeFlag() { return false; }
    public boolean getHiddenVideoFlag() { return false; }
    public boolean getNativeLucencyFlag() { return false; }

    public void showVideo() {
        Log.d(TAG, "no video ready");
        MARSDK.getInstance().onResult(100, "0");
    }

    public void showInters() { none("inters"); }
    public void showHiddenVideo() { none("hidden video"); }
    public void showBigNative() { none("big native"); }
    public void hideBigNative() { none("big native"); }
    public void showBanner(int pos) { none("banner"); }
    public void hideBanner() { none("banner"); }
    public void showSplash() { none("splash"); }
    public void showNativeLucency(double x, double y) { none("native lucency"); }

    private static void none(String placement) {
        Log.d(TAG, "no " + placement + " placement");
    }
}
