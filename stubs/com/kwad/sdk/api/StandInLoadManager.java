/*
 * Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): its load manager and the ads it hands out.
 * No network, no auction. A load fills once KsAdSDK.init ran and the position id is positive, with the
 * scene's adNum ads (one for reward, full-screen, interstitial and splash); each ad's eCPM is the position
 * id's last four digits. Every callback comes later on the main looper. A full-screen show plays at once:
 * start, click, end, (reward,) close. Views are plain coloured placeholders: a splash reports start and
 * end, a feed or draw view reports its show once attached and a click when tapped, and a native ad reports
 * its show when its views are registered and a click when one is tapped. A lost bid disables the ad.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

final class StandInLoadManager implements KsLoadManager {
    @Override
    public String getBidRequestTokenV2(KsScene scene) {
        return "ks-token-" + scene.posId;
    }

    @Override
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener l) {
        StandInLoadManager.<KsRewardVideoAd>load(scene, 1, RewardVideo::new, l::onError, ads -> {
            l.onRewardVideoResult(ads);
            l.onRewardVideoAdLoad(ads);
        });
    }

    @Override
    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener l) {
        StandInLoadManager.<KsFullScreenVideoAd>load(scene, 1, FullScreenVideo::new, l::onError, ads -> {
            l.onFullScreenVideoResult(ads);
            l.onFullScreenVideoAdLoad(ads);
        });
    }

    @Override
    public void loadInterstitialAd(KsScene scene, InterstitialAdListener l) {
        StandInLoadManager.<KsInterstitialAd>load(scene, 1, Interstitial::new, l::onError, ads -> {
            l.onRequestResult(ads.size());
            l.onInterstitialAdLoad(ads);
        });
    }

    @Override
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener l) {
        StandInLoadManager.<KsSplashScreenAd>load(scene, 1, Splash::new, l::onError, ads -> {
            l.onRequestResult(ads.size());
            l.onSplashScreenAdLoad(ads.get(0));
        });
    }

    @Override
    public void loadNativeAd(KsScene scene, NativeAdListener l) {
        StandInLoadManager.<KsNativeAd>load(scene, scene.adNum, Native::new, l::onError, l::onNativeAdLoad);
    }

    @Override
    public void loadConfigFeedAd(KsScene scene, FeedAdListener l) {
        StandInLoadManager.<KsFeedAd>load(scene, scene.adNum, Feed::new, l::onError, l::onFeedAdLoad);
    }

    @Override
    public void loadDrawAd(KsScene scene, DrawAdListener l) {
        StandInLoadManager.<KsDrawAd>load(scene, scene.adNum, Draw::new, l::onError, l::onDrawAdLoad);
    }

    private static <T> void load(KsScene scene, int count, Function<KsScene, T> make, BiConsumer<Integer, String> error, Consumer<List<T>> fill) {
        post(() -> {
            if (!KsAdSDK.isInitialised()) {
                error.accept(40001, "SDK not initialised");
            } else if (scene.posId <= 0) {
                error.accept(40003, "no ad for position " + scene.posId);
            } else {
                List<T> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) ads.add(make.apply(scene));
                fill.accept(ads);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A coloured placeholder reporting a click when tapped and (once) its show when attached; either may be null. */
    private static View placeholder(Context context, String text, Runnable onShow, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(Color.DKGRAY);
        if (onClick != null) view.setOnClickListener(v -> onClick.run());
        if (onShow != null) view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(onShow);
            }

            @Override public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** What every ad shares: price, bid notices, and showing once. */
    private abstract static class Ad {
        final long posId;
        private boolean enabled = true;

        Ad(KsScene scene) {
            posId = scene.posId;
        }

        public int getECPM() { return (int) (posId % 10000); }
        public void setBidEcpm(int ecpm) { }
        public void reportAdExposureFailed(int code, AdExposureFailedReason reason) { enabled = false; }
        public boolean isAdEnable() { return enabled; }

        /** Posts the steps in order, or the error when the ad was shown already or lost its bid. */
        void play(Runnable error, Runnable... steps) {
            if (!enabled) {
                post(error);
                return;
            }
            enabled = false;
            for (Runnable step : steps) post(step);
        }
    }

    private static final class RewardVideo extends Ad implements KsRewardVideoAd {
        private RewardAdInteractionListener l;

        RewardVideo(KsScene scene) { super(scene); }

        @Override public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { l = listener; }

        @Override public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(() -> l.onVideoPlayError(40004, 0), l::onVideoPlayStart, l::onAdClicked, l::onVideoPlayEnd, l::onRewardVerify, l::onPageDismiss);
        }
    }

    private static final class FullScreenVideo extends Ad implements KsFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener l;

        FullScreenVideo(KsScene scene) { super(scene); }

        @Override public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { l = listener; }

        @Override public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(() -> l.onVideoPlayError(40004, 0), l::onVideoPlayStart, l::onAdClicked, l::onVideoPlayEnd, l::onPageDismiss);
        }
    }

    private static final class Interstitial extends Ad implements KsInterstitialAd {
        private AdInteractionListener l;

        Interstitial(KsScene scene) { super(scene); }

        @Override public void setAdInteractionListener(AdInteractionListener listener) { l = listener; }

        @Override public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
            play(() -> l.onVideoPlayError(40004, 0), l::onAdShow, l::onAdClicked, l::onVideoPlayEnd, l::onPageDismiss);
        }
    }

    private static final class Splash extends Ad implements KsSplashScreenAd {
        Splash(KsScene scene) { super(scene); }

        /** Each view is shown at once and ends at once (no countdown); tapping it is a click. */
        @Override public View getView(Context context, SplashScreenAdInteractionListener l) {
            post(l::onAdShowStart);
            post(l::onAdShowEnd);
            return placeholder(context, "Splash ad " + posId, null, l::onAdClicked);
        }
    }

    /** A video ad whose placeholder video never plays, so it has no video events, images or downloads. */
    private static final class Native extends Ad implements KsNativeAd {
        Native(KsScene scene) { super(scene); }

        @Override public String getAdSourceLogoUrl(int type) { return ""; }
        @Override public int getMaterialType() { return 1; }
        @Override public List<KsImage> getImageList() { return Collections.emptyList(); }
        @Override public void setVideoPlayListener(VideoPlayListener listener) { }
        @Override public View getVideoView(Context context, KsAdVideoPlayConfig config) { return placeholder(context, "Video " + posId, null, null); }
        @Override public String getAppName() { return "App " + posId; }
        @Override public String getActionDescription() { return "Open"; }
        @Override public int getInteractionType() { return 2; }
        @Override public String getAdDescription() { return "Placeholder ad " + posId; }
        @Override public String getAppIconUrl() { return ""; }
        @Override public String getProductName() { return "Ad " + posId; }
        @Override public void setDownloadListener(KsAppDownloadListener listener) { }

        @Override public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews, AdInteractionListener l) {
            for (View v : clickViews.keySet()) v.setOnClickListener(x -> l.onAdClicked(x, this));
            post(() -> l.onAdShow(this));
        }
    }

    private static final class Feed extends Ad implements KsFeedAd {
        private AdInteractionListener l;
        private View view;

        Feed(KsScene scene) { super(scene); }

        @Override public void setVideoPlayConfig(KsAdVideoPlayConfig config) { }
        @Override public void setAdInteractionListener(AdInteractionListener listener) { l = listener; }
        @Override public int getMaterialType() { return 1; }
        @Override public int getInteractionType() { return 2; }

        @Override public View getFeedView(Context context) {
            if (view == null) view = placeholder(context, "Feed ad " + posId, () -> l.onAdShow(), () -> l.onAdClicked());
            return view;
        }
    }

    private static final class Draw extends Ad implements KsDrawAd {
        private AdInteractionListener l;
        private View view;

        Draw(KsScene scene) { super(scene); }

        @Override public void setAdInteractionListener(AdInteractionListener listener) { l = listener; }
        @Override public int getMaterialType() { return 1; }
        @Override public int getInteractionType() { return 2; }

        @Override public View getDrawView(Context context) {
            if (view == null) view = placeholder(context, "Draw ad " + posId, () -> l.onAdShow(), () -> l.onAdClicked());
            return view;
        }
    }
}
