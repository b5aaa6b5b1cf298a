/*
 * Shows one self-rendered native ad as a full-screen splash over the host activity. The splash
 * combines the host app's icon, name and version with the ad's image, title, description, logo and
 * CTA button, plus a media view for pattern type 4. doLoad stores the fetched list; doShow builds
 * the view through canvasView and setCustomLayout, adds it at MATCH_PARENT size and starts a
 * one-second Handler countdown. Each tick rewrites the close button text, and the splash is hidden
 * when the countdown ends. Clicking the ad or the close button hides it sooner, and the exposure
 * callback decides whether the shake image shows.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigMobAdCtrl;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.torlavio.sdk.utils.GUtils;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;
import com.renberix.sdk.natives.TBVivaNativeRequest;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashAd extends SigmobAdInst {
    /**
     * Activity from MARSDK, set in doInit and used for every inflation, resource lookup and
     * addContentView.
     */
    private Activity context;
    private TBVivaNativeData nativeAdData;
    private List<TBVivaNativeData> nativeAdDataList;
    private TBVivaNative nativeAd;
    private TBVivaNativeContainer windContainer;
    private ImageView viewShake = null;//摇一摇图片
    /**
     * Skip button found in setCustomLayout; each countdown tick rewrites its text.
     */
    private TextView closeBtn;
    @Override
    protected void doInit() {
        super.doInit();
        adType = "mar_native_splash_ad";
        this.context = MARSDK.getInstance().getContext();
    }

    @Override
    protected void doLoad(String adUnit) {
        super.doLoad(adUnit);
        TBVivaNativeRequest request = new TBVivaNativeRequest(adUnit, null, 1, null);
        nativeAd = new TBVivaNative(MARSDK.getInstance().getContext(), request);
        nativeAd.loadAd(new TBVivaNative.NativeAdLoadListener() {

            @Override
            public void onFeedAdLoad(String adUnit) {
                // A null or empty list is a load failure carrying a fixed message.
                List<TBVivaNativeData> adList = nativeAd.getNativeADDataList();
                if (adList != null && adList.size() > 0) {
                    nativeAdDataList = adList;
                    onLoad(true, null);
                    onAdEventCallback("ad_load_success");
                } else {
                    onLoad(false, "getNativeADDataList is null.");
                    onAdEventCallback("ad_load_failed");
                }
            }

            @Override
            public void onError(TBVivaError tbVivaError, String adUnit) {
                // The error's text becomes the failure message passed to onLoad.
                onLoad(false, tbVivaError.toString());
                onAdEventCallback("ad_load_failed");
            }
        });
    }
    @Override
    protected void doShow() {
        super.doShow();
        // Picks the first loaded ad and builds windContainer, except for template (express) ads,
        // where canvasView returns before building one.
        canvasView(context);
        // The check covers both an ad that was never chosen and a template ad, so windContainer is
        // only used below after canvasView has built it.
        if (nativeAdData == null || nativeAdData.isExpressAd()) {
            Log.d("MARSDK-AD", "this is expressAd.");
            onShow(false,"this is expressAd.");
            onAdEventCallback("ad_play_failed");
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added only when not already attached, since a view can have just one parent.
        if (windContainer.getParent() == null) context.addContentView(windContainer, layoutParams);
        onShow(true, null);
        onAdEventCallback("ad_play");
        //广告显示的时候开启倒计时
        count = 5;
        handler.postDelayed(runnable, 1000);//倒计时

    }
    @Override
    protected void doHide() {
        super.doHide();
        // Cancelling the countdown keeps a queued tick from calling hide again after the splash is
        // gone.
        handler.removeCallbacks(runnable);
        if (windContainer != null) {
            windContainer.setVisibility(View.GONE);
            if (windContainer.getParent() != null) {
                ViewGroup parent = (ViewGroup) (windContainer.getParent());
                parent.removeView(windContainer);
            }
        }
        onHide();
        onAdEventCallback("ad_hide");
    }

    /**
     * 视图加载监听函数
     */
    private void bindListener(TBVivaNativeData nativeAdData) {
        // Exposure updates the shake image, a click hides the splash and reports it, and a render
        // error reports a failed show.
        nativeAdData.setInteractionListener(new TBVivaNativeData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                //广告本身的曝光
                Log.d("MARSDK-AD", "NativeSplashAd onADExposed." + adInfo.toString());
                // viewShake is only set once setCustomLayout has run; showShakeImage skips a null
                // view.
                showShakeImage(adInfo);
            }
            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float v, float v1) {
                //广告本身的渲染成功
                Log.d("MARSDK-AD", "NativeSplashAd onADRenderSuccess");
            }
            @Override
            public void onADClicked(AdInfo adInfo) {
                //广告本身的点击
                Log.d("MARSDK-AD", "NativeSplashAd onADClicked");
                // The splash is hidden through the inherited hide() before the click is reported.
                hide();
                onAdEventCallback("ad_click");
            }
            @Override
            public void onADError(AdInfo adInfo, TBVivaError tbVivaError) {
                Log.e("MARSDK-AD", "NativeSplashAd onADError");
                onShow(false,tbVivaError.toString());
                onAdEventCallback("ad_play_failed");
            }
        });
    }

    /**
     * 自渲染子元素准备
     *
     * @param vi      v
     * @param context c
     * @param id      i
     * @return v
     */
    private View findId(View vi, Context context, String id) {
        // Name-based id lookup, so the views must exist in the host app's resources.
        int viewId = context.getResources().getIdentifier(id, "id", context.getPackageName());
        return vi.findViewById(viewId);
    }

    /**
     * 自渲染construct view
     *
     */
    private void canvasView(final Activity context) {
        // Returns with earlier state left as it was when nothing has been loaded.
        if (nativeAdDataList == null || nativeAdDataList.size() <= 0) return;
        //使用第一条广告，广告位每次支持1条广告
        nativeAdData = nativeAdDataList.get(0);
        bindListener(nativeAdData);
        //若有则清理不再使用
        if (windContainer != null && windContainer.getParent() != null) {
            windContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) (windContainer.getParent());
            parent.removeView(windContainer);
            // Dropping the reference lets a new container be built below for a non-template ad.
            windContainer = null;
        }
        //check expressAd
        if (nativeAdData.isExpressAd()) {
            // Returns without a container; doShow then reports a failed show for this ad.
            Log.e("MARSDK-AD", "检查自渲染原生开屏广告ID是否为模板广告");
            return;
        }
        //renderAdView
        windContainer = new TBVivaNativeContainer(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View adView = inflater.inflate(context.getResources().getIdentifier("mar_sigmob_native_splash_layout", "layout", context.getPackageName()), null);
        // createView hands the SDK the view inflated above, and renderAdView fills it through
        // setCustomLayout.
        nativeAdData.connectAdToView(context, windContainer, new TBVivaNativeRender() {
                    @Override
                    public View createView(Context context, int type) {
                        return adView;
                    }

                    @Override
                    public void renderAdView(View view, TBVivaNativeData ad) {
                        view.setVisibility(View.VISIBLE);
                        setCustomLayout(view, ad);
                    }
                }
        );
    }

    /**
     * 设置自渲染view component
     *
     * @param adView 最外层
     * @param ad     ad obj
     */
    private void setCustomLayout(View adView, TBVivaNativeData ad) {
        //add app icon name version info
        ImageView appicon = adView.findViewById(context.getResources().getIdentifier("mar_splash_icon", "id", context.getPackageName()));
        TextView appname = adView.findViewById(context.getResources().getIdentifier("mar_splash_name", "id", context.getPackageName()));
        TextView appversion = adView.findViewById(context.getResources().getIdentifier("mar_splash_version", "id", context.getPackageName()));
        // Branding comes from the host app: the drawable mar_app_icon, plus the app name and
        // version read through GUtils.
        appicon.setBackgroundResource(context.getResources().getIdentifier("mar_app_icon", "drawable", context.getPackageName()));
        appname.setText(GUtils.getAppName(context));
        appversion.setText(GUtils.getAppVersionName(context));

        //设置image
        List<ImageView> clickableViews = new ArrayList<>();
        FrameLayout mediaViewLayout = (FrameLayout) findId(adView, context, "mar_splash_frame");
        ImageView splash_native_img = (ImageView) findId(adView, context, "mar_splash_img");
        // The main image is collected here and handed to bindImageViews after interaction binding.
        clickableViews.add(splash_native_img);

        //设置标题
        TextView textTitle = (TextView) findId(adView, context, "mar_splash_title");
        // Title and description are set only when both the ad text and the matching view exist.
        if (ad.getTitle() != null && textTitle != null) {
            textTitle.setText(ad.getTitle());
        }

        //设置描述
        TextView textDesc = (TextView) findId(adView, context, "mar_splash_desc");
        if (ad.getDesc() != null && textDesc != null) {
            textDesc.setText(ad.getDesc());
        }

        final ImageView adLogoView = (ImageView) findId(adView, context, "mar_splash_logo");//广告商标
        // The ad-source logo is shown only when the ad supplies a bitmap, and hidden otherwise.
        if (ad.getAdLogo() != null) {
            adLogoView.setVisibility(View.VISIBLE);
            adLogoView.setImageBitmap(ad.getAdLogo());
        } else {
            adLogoView.setVisibility(View.GONE);
        }

        closeBtn = (TextView) findId(adView, context, "mar_splash_close");
        // The skip button hides the splash immediately, whatever time remains on the countdown.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        viewShake = (ImageView) findId(adView, context, "mar_inters_shake");
        TextView mar_splash_click_btn = (TextView) findId(adView, context, "mar_splash_btn");
        // The layout must give this button an AnimationDrawable background or the cast throws; the
        // animation starts each time a splash is rendered.
        AnimationDrawable buttonAnimation = (AnimationDrawable) mar_splash_click_btn.getBackground();
        buttonAnimation.start();

        if (ad.getCTAText() != null && mar_splash_click_btn != null) {
            mar_splash_click_btn.setText(ad.getCTAText());
        }

        LinearLayout mar_splash_layout = (LinearLayout) findId(adView, context, "mar_splash_layout");

        //可以被点击的view
        List<View> clickViews = new ArrayList<>();
        // Only the outer layout is a click target; title, description, button and image are passed
        // as creative views.
        clickViews.add(mar_splash_layout);
        //创意素材view
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(textTitle);
        creativeViews.add(textDesc);
        creativeViews.add(mar_splash_click_btn);
        creativeViews.add(splash_native_img);

        ad.bindViewForInteraction(context, adView, clickViews, creativeViews, null);
        if (!clickableViews.isEmpty()) {
            ad.bindImageViews(context, clickableViews, 0);
        }

        //视频类广告
        if (ad.getAdPatternType() == 4) {
            mediaViewLayout.setVisibility(View.VISIBLE);
            ad.bindMediaView(context, mediaViewLayout);
        }
    }

    /**
     * Seconds left in the countdown; doShow resets it to 5 before the first tick.
     */
    private int count = 5;
    /**
     * The Handler binds to the looper of the thread that constructs this object, so ticks run on
     * that thread.
     */
    Handler handler = new Handler();Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace from count 5: ticks at 1 to 4 seconds lower it to 4, 3, 2 and 1 and show "跳过
            // 4s" down to "跳过 1s"; the tick at 5 seconds finds 1 and hides.
            if (count <= 1) {
                handler.removeCallbacks(runnable);
                hide();
            } else {
                count--;
                if (closeBtn != null) {
                    closeBtn.setText("跳过 " + count + "s");
                }
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * 显示是否需要摇一摇
     */
    private void showShakeImage(AdInfo adInfo) {
        boolean shakeSwitch = SigMobAdCtrl.Inst().isNativeSplashIsShake();
        // The shake image is shown only when the SigMobAdCtrl switch is on and the ad's network
        // name is csj or gdt; otherwise it is hidden.
        boolean showShake = (shakeSwitch && (adInfo.getNetworkName().equals("csj") || adInfo.getNetworkName().equals("gdt")));
        Log.d("MARSDK-AD", "NativeSplash networkName:" + adInfo.getNetworkName() + " isShake:" + showShake);
        if (viewShake != null) {
            viewShake.setVisibility(showShake ? View.VISIBLE : View.GONE);
        }

    }
}
