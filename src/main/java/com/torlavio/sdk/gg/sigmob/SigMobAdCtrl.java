package com.torlavio.sdk.gg.sigmob;

import android.app.Activity;

import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.models.AdInfo;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.sigmob.ad.BannerAd;
import com.torlavio.sdk.gg.sigmob.ad.IntersAd;
import com.torlavio.sdk.gg.sigmob.ad.IntersVideoAd;
import com.torlavio.sdk.gg.sigmob.ad.NativeBannerAd;
import com.torlavio.sdk.gg.sigmob.ad.NativeLucencyAd;
import com.torlavio.sdk.gg.sigmob.ad.NativeSplashAd;
import com.torlavio.sdk.gg.sigmob.ad.NativeTmpIntersAd;
import com.torlavio.sdk.gg.sigmob.ad.RewardVideoAd;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.platform.MARPlatform;

import java.util.Map;

/**
 * The game's ad stack: starts the mediation SDK with the settings' app id and keeps the placements
 * (reward video, interstitial, interstitial video, banner, native banner, big native, native splash,
 * native lucency), each loading the id the settings give it; a placement without an id is not
 * created. Reports impressions to the game's own server.
 */
public class SigMobAdCtrl {

    private static final String TAG = "MARSDK-SigMob";
    private static final SigMobAdCtrl INSTANCE = new SigMobAdCtrl();
    private SigmobAdInst rewardVideoAd;
    private SigmobAdInst intersAd;
    private SigmobAdInst intersVideoAd;
    private SigmobAdInst bannerAd;
    private SigmobAdInst nativeBannerAd;
    private SigmobAdInst bigNativeAd;
    private SigmobAdInst splashAd;
    private SigmobAdInst lucencyAd;

    public static SigMobAdCtrl Inst() {
        return INSTANCE;
    }

    /** On the UI thread: the placements build Handlers and start loading at once. */
    public void init(Activity activity) {
        // The settings must not be null here: MARSDK.init or setSDKParams comes first.
        SDKParams params = MARSDK.getInstance().getSDKParams();
        // Started before any placement, because each placement's init starts loading at once.
        TBVivaAd.sharedAds().startWithAppId(activity, params.getString("MAR_GG_APP_ID"));
        rewardVideoAd = place(new RewardVideoAd(), params.getString("MAR_GG_REWARD_ID"));
        intersAd = place(new IntersAd(), params.getString("MAR_GG_INTERS_ID"));
        intersVideoAd = place(new IntersVideoAd(), params.getString("MAR_GG_INTERS_VIDEO_ID"));
        bannerAd = place(new BannerAd(), params.getString("MAR_GG_BANNER_ID"));
        nativeBannerAd = place(new NativeBannerAd(), params.getString("MAR_GG_NATIVE_BANNER_ID"));
        bigNativeAd = place(new NativeTmpIntersAd(), params.getString("MAR_GG_NATIVE_INTERS_ID"));
        splashAd = place(new NativeSplashAd(), params.getString("MAR_GG_SPLASH_ID"));
        lucencyAd = place(new NativeLucencyAd(), params.getString("MAR_GG_LUCENCY_ID"));
    }

    private static SigmobAdInst place(SigmobAdInst ad, String adId) {
        // A null or empty id leaves the placement null, and MARGgPlatform treats it as absent. The
        // ad object passed in is then not used.
        if (adId == null || adId.isEmpty()) return null;
        ad.init(adId);
        return ad;
    }

    /** null until init, or when the settings name no id. */
    public SigmobAdInst getRewardVideoAd() { return rewardVideoAd; }
    public SigmobAdInst getIntersAd() { return intersAd; }
    public SigmobAdInst getIntersVideoAd() { return intersVideoAd; }
    public SigmobAdInst getBannerAd() { return bannerAd; }
    public SigmobAdInst getNativeBannerAd() { return nativeBannerAd; }
    public SigmobAdInst getBigNativeAd() { return bigNativeAd; }
    public SigmobAdInst getSplashAd() { return splashAd; }
    public SigmobAdInst getLucencyAd() { return lucencyAd; }

    public boolean isNativeSplashIsShake() {
        // Comes from the ad-control answer and stays false until it arrives.
        return MggControl.getInstance().getNativeSplashShake();
    }

    /** An impression (type 2 interstitial, 3 reward video) of the serving network, to the own server. */
    public void eventReport(int type, AdInfo info) {
        MARSDK sdk = MARSDK.getInstance();
        Map<String, String> form = MARPlatform.userForm("type", String.valueOf(type));
        form.put("network", info.getNetworkName());
        // The eCPM goes as the AdInfo gives it, a string.
        form.put("ecpm", info.getEcpm());
        // The result is only logged and never retried.
        MARHttp.postRequest(sdk.getMARServerURL() + "/mobile/ad/impression", sdk.getServerToken(), form, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "impression " + type + ": " + result);
            }

            @Override
            public void onFail() {
                Log.d(TAG, "impression " + type + " not reported");
            }
        });
    }
}
