package com.torlavio.sdk.gg;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.torlavio.sdk.log.Log;

/**
 * The ad facade the JS bridge calls. Video, interstitial and hidden video (the interstitial-video
 * placement, whose result the game is not told) are SigMobAdCtrl's placements: a flag is true while
 * its placement holds a loaded ad, and shows run on the main thread. A video asked for with no
 * placement ends unrewarded (100, "0"), as RewardVideoAd ends one not ready. Banner, big native,
 * splash and native lucency have no placement in the build: their flags are false and show/hide
 * only log.
 */
public class MARGgPlatform {

    private static final String TAG = "MARSDK-Gg";
    private static final MARGgPlatform INSTANCE = new MARGgPlatform();

    public static MARGgPlatform getInstance() {
        return INSTANCE;
    }

    /** On the UI thread. */
    public void init(Activity activity) {
        SigMobAdCtrl.Inst().init(activity);
    }

    public boolean getCustomSwitch() {
        return MggControl.getInstance().getCustomSwitch();
    }

    public boolean getVideoFlag() { return loaded(SigMobAdCtrl.Inst().getRewardVideoAd()); }
    public boolean getIntersFlag() { return loaded(SigMobAdCtrl.Inst().getIntersAd()); }
    public boolean getHiddenVideoFlag() { return loaded(SigMobAdCtrl.Inst().getIntersVideoAd()); }
    public boolean getBigNativeFlag() { return false; }
    public boolean getNativeLucencyFlag() { return false; }

    public void showVideo() {
        if (!show(SigMobAdCtrl.Inst().getRewardVideoAd(), "video")) MARSDK.getInstance().onResult(100, "0");
    }

    public void showInters() { show(SigMobAdCtrl.Inst().getIntersAd(), "inters"); }
    public void showHiddenVideo() { show(SigMobAdCtrl.Inst().getIntersVideoAd(), "hidden video"); }
    public void showBigNative() { none("big native"); }
    public void hideBigNative() { none("big native"); }
    public void showBanner(int pos) { none("banner"); }
    public void hideBanner() { none("banner"); }
    public void showSplash() { none("splash"); }
    public void showNativeLucency(double x, double y) { none("native lucency"); }

    private static boolean loaded(SigmobAdInst ad) {
        return ad != null && ad.isLoaded();
    }

    /** False when there is no such placement. */
    private static boolean show(SigmobAdInst ad, String placement) {
        if (ad == null) {
            none(placement);
            return false;
        }
        ad.show();
        return true;
    }

    private static void none(String placement) {
        Log.d(TAG, "no " + placement + " placement");
    }
}
