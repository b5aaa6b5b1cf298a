package com.torlavio.sdk.gg;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.torlavio.sdk.log.Log;

/**
 * The ad facade the JS bridge calls. Video, interstitial, hidden video (the interstitial-video
 * placement, whose result the game is not told), banner (the banner, or the self-rendered native
 * banner when the settings name no banner id), big native (the native template interstitial), splash
 * and native lucency are SigMobAdCtrl's placements: a flag is true while its placement holds a loaded
 * ad, and shows and hides run on the main thread; a call for a placement that is not there only logs.
 * A video asked for with no placement ends unrewarded (100, "0"), as RewardVideoAd ends one not
 * ready. Native lucency shows only a loaded ad.
 */
public class MARGgPlatform {

    private static final String TAG = "MARSDK-Gg";
    private static final MARGgPlatform INSTANCE = new MARGgPlatform();

    public static MARGgPlatform getInstance() {
        return INSTANCE;
    }

    /** On the UI thread. */
    public void init(Activity activity) {
        // Call after MARSDK.init or setSDKParams, because SigMobAdCtrl reads the settings there
        // and they must not be null.
        SigMobAdCtrl.Inst().init(activity);
    }

    /**
     * False until the ad-control server answers.
     */
    public boolean getCustomSwitch() {
        return MggControl.getInstance().getCustomSwitch();
    }

    public boolean getVideoFlag() { return loaded(SigMobAdCtrl.Inst().getRewardVideoAd()); }
    public boolean getIntersFlag() { return loaded(SigMobAdCtrl.Inst().getIntersAd()); }
    public boolean getHiddenVideoFlag() { return loaded(SigMobAdCtrl.Inst().getIntersVideoAd()); }
    public boolean getBigNativeFlag() { return loaded(SigMobAdCtrl.Inst().getBigNativeAd()); }
    public boolean getNativeLucencyFlag() { return loaded(SigMobAdCtrl.Inst().getLucencyAd()); }

    public void showVideo() {
        // Only a missing placement sends the unrewarded result here; a placement that exists but
        // is not loaded is left to RewardVideoAd.
        if (!show(SigMobAdCtrl.Inst().getRewardVideoAd(), "video")) MARSDK.getInstance().onResult(100, "0");
    }

    /**
     * These shows return quietly when the placement is missing, and the game hears nothing.
     */
    public void showInters() { show(SigMobAdCtrl.Inst().getIntersAd(), "inters"); }
    public void showHiddenVideo() { show(SigMobAdCtrl.Inst().getIntersVideoAd(), "hidden video"); }
    public void showBigNative() { show(SigMobAdCtrl.Inst().getBigNativeAd(), "big native"); }
    public void hideBigNative() { hide(SigMobAdCtrl.Inst().getBigNativeAd(), "big native"); }
    public void hideBanner() { hide(banner(), "banner"); }
    public void showSplash() { show(SigMobAdCtrl.Inst().getSplashAd(), "splash"); }

    public void showBanner(int pos) {
        SigmobAdInst ad = banner();
        // The position is set before show so that show uses it.
        if (ad != null) ad.setShowPos(pos);
        show(ad, "banner");
    }

    public void showNativeLucency(double x, double y) {
        SigmobAdInst ad = SigMobAdCtrl.Inst().getLucencyAd();
        if (!loaded(ad)) {
            none("loaded native lucency");
            return;
        }
        // The position is set before show so that show uses it.
        ad.setLucencyPos(x, y);
        ad.show();
    }

    private static SigmobAdInst banner() {
        SigmobAdInst ad = SigMobAdCtrl.Inst().getBannerAd();
        // hideBanner picks the same way, so it hides whichever ad showBanner showed.
        return ad != null ? ad : SigMobAdCtrl.Inst().getNativeBannerAd();
    }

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

    private static void hide(SigmobAdInst ad, String placement) {
        // A missing placement only logs.
        if (ad == null) none(placement);
        else ad.hide();
    }

    private static void none(String placement) {
        Log.d(TAG, "no " + placement + " placement");
    }
}
