/*
 * Shows one self-rendered native ad as a small floating panel, added to the host activity's
 * content view at fractions lucencyPosX and lucencyPosY of the screen size. doLoad stores the
 * fetched ad list, and doShow builds the panel through canvasView and setCustomLayout. A 30-second
 * Handler timer then reports the panel hidden and calls the inherited show() again. That timer is
 * shared by doShow, doHide, the close and click handlers, and the activity pause and resume
 * callbacks, which stop it while paused and restart it with the time left. isshow tells those
 * callbacks whether a panel is up.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.base.IActivityCallback;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.torlavio.sdk.log.Log;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;
import com.renberix.sdk.natives.TBVivaNativeRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NativeLucencyAd extends SigmobAdInst {
    /**
     * Activity taken from MARSDK in doInit and used for inflation, resource lookups and
     * addContentView, so doInit has to run before doShow.
     */
    private Activity context;
    private TBVivaNativeData nativeAdData;
    /**
     * Set only when a load returns at least one entry; canvasView reads its first element and
     * returns early while this is null or empty.
     */
    private List<TBVivaNativeData> nativeAdDataList;
    private TBVivaNative nativeAd;
    /**
     * Container holding the rendered ad; canvasView detaches and replaces it on each show, and
     * doHide detaches it from its parent.
     */
    private TBVivaNativeContainer windContainer;
    private long pauseTime;//记录暂停时的时间
    /**
     * True from a successful doShow until doHide; the pause and resume callbacks do nothing while
     * it is false.
     */
    private boolean isshow = false;

    @Override
    protected void doInit() {
        super.doInit();
        adType = "mar_native_lucency_ad";
        this.context = MARSDK.getInstance().getContext();
        // Hooks activity lifecycle events so the rotation timer stops while the activity is
        // paused; only onPause and onResume do any work.
        MARSDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
                // Only the rotation timer is paused here; the panel itself stays attached to the
                // activity.
                if (isshow && handler != null) {
                    pauseTime = Calendar.getInstance().getTime().getTime();//记录悬浮窗隐藏的当前时间
                    handler.removeCallbacks(runnable);//暂停计时
                }
            }
            @Override
            public void onResume() {
                // pauseTime stays 0 until the first pause and is never reset, so this check only
                // matters for a resume that comes before any pause.
                if (isshow && handler != null && pauseTime != 0) {
                    long nowtime = Calendar.getInstance().getTime().getTime();
                    long last = nowtime - pauseTime;//计算暂停后经过的时间，并判断是否需要马上切换
                    // Trace: a resume 12000 ms after the pause gives last = 12000, so the rotation
                    // runs after the remaining 18000 ms; a resume after 45000 ms runs it at once.
                    if (last <= 30000) handler.postDelayed(runnable, 30000 - last);//没超过30秒，继续计时
                    else handler.postDelayed(runnable, 0);//超过了30秒，马上切换
                }
            }
            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void attachBaseContext(Context newBase) {
            }
        });
    }

    @Override
    protected void doLoad(String adUnit) {
        super.doLoad(adUnit);
        TBVivaNativeRequest request = new TBVivaNativeRequest(adUnit, null, 1, null);
        nativeAd = new TBVivaNative(MARSDK.getInstance().getContext(), request);
        nativeAd.loadAd(new TBVivaNative.NativeAdLoadListener() {
            @Override
            public void onFeedAdLoad(String adUnit) {
                // The list is read back from nativeAd; a null or empty list is reported as a load
                // failure with no message.
                List<TBVivaNativeData> adList = nativeAd.getNativeADDataList();
                if (adList != null && adList.size() > 0) {
                    nativeAdDataList = adList;
                    onLoad(true, null);
                    onAdEventCallback("ad_load_success");
                } else {
                    onLoad(false, null);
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
        // Picks the first loaded ad into nativeAdData; for a template (express) ad no container is
        // built, which is why the check below fails the show for that case.
        canvasView(context);
        if (nativeAdData.isExpressAd()) {
            Log.d("MARSDK-AD", "原生自渲染透明参数错误");
            onShow(false, "native ad is express");
            onAdEventCallback("ad_play_failed");
            return;
        }
        //设置一些拓展参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Application app = MARSDK.getInstance().getApplication();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Margins come from the real display size, e.g. a 1080x1920 screen with lucencyPosX 0.25
        // and lucencyPosY 0.5 gives marginLeft 270 and marginTop 960.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int marginLeft = (int) (width * lucencyPosX);
        int marginTop = (int) (height * lucencyPosY);
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        // A view can have only one parent, so the container is added only when it is not already
        // attached.
        if (windContainer.getParent() == null) context.addContentView(windContainer, layoutParams);
        onShow(true, null);
        onAdEventCallback("ad_play");
        // From here on the pause and resume callbacks manage the timer.
        isshow = true;
        //设置定时切换广告
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 30000);//30秒后切换广告
    }

    @Override
    protected void doHide() {
        super.doHide();
        // The timer is cancelled and isshow cleared first, so neither a queued rotation nor a
        // later resume restarts the cycle after a hide.
        handler.removeCallbacks(runnable);
        isshow = false;
        // The container is null if no show has built one yet.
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
     * Created on the thread that constructs this object, so the rotation runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy of this runnable before calling the inherited show()
            // again.
            handler.removeCallbacks(runnable);
            onHide();
            show();
        }
    };

    /**
     * Used by the close button and ad clicks: it only hides the panel, leaving it attached, and
     * restarts the 30-second timer so the rotation step runs 30 seconds later.
     */
    private void setViewGone() {
        if (windContainer != null) {
            windContainer.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);//（30秒后切换广告)
        }
    }

    /**
     * 视图加载监听函数
     *
     * @param nativeAdData obj
     */
    private void bindListener(TBVivaNativeData nativeAdData) {
        // Only a click or a render error changes anything; exposure and render success are just
        // logged.
        nativeAdData.setInteractionListener(new TBVivaNativeData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                //广告本身的曝光
                Log.d("MARSDK-AD", "----------onADExposed----------");
            }
            @Override
            public void onADRenderSuccess(AdInfo ad, View view, float v, float v1) {
                //广告本身的渲染成功
                Log.d("MARSDK-AD", "----------onADRenderSuccess----------");
            }
            @Override
            public void onADClicked(AdInfo ad) {
                //广告本身的点击
                Log.d("MARSDK-AD", "----------onADClicked----------");
                // Hiding on click restarts the timer, so rotation happens 30 seconds after the
                // click instead of at the earlier deadline.
                setViewGone();
                onAdEventCallback("ad_click");
            }
            @Override
            public void onADError(AdInfo ad, TBVivaError tbVivaError) {
                // Render errors are reported through onShow as a failed show.
                onShow(false,tbVivaError.toString());
                onAdEventCallback("ad_play_failed");
            }
        });
    }

    /**
     * 自渲染子元素准备
     * @param vi v
     * @param context c
     * @param id i
     * @return v
     */
    private View findId(View vi, Context context, String id) {
        // Ids are looked up by name at runtime through getIdentifier rather than a compiled R
        // class, so the host app's resources must define them.
        int viewId = context.getResources().getIdentifier(id, "id", context.getPackageName());
        return vi.findViewById(viewId);
    }

    /**
     * 自渲染construct view
     * @param context c
     */
    private void canvasView(final Activity context) {
        // With no loaded ads it returns without touching nativeAdData or windContainer.
        if (nativeAdDataList == null || nativeAdDataList.size() <= 0) return;
        //使用第一条广告，广告位每次支持1条广告
        nativeAdData = nativeAdDataList.get(0);
        bindListener(nativeAdData);
        //若有则清理不再使用
        if (windContainer != null && windContainer.getParent() != null) {
            windContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) (windContainer.getParent());
            parent.removeView(windContainer);
            // Dropping the reference lets the branch below create a fresh container for this show.
            windContainer = null;
        }
        //renderAdView
        if (!nativeAdData.isExpressAd()) {
            windContainer = new TBVivaNativeContainer(context);
            // The layout is resolved by name, so the host app must ship a layout called
            // mar_sigmob_ad_lucency_native.
            final View adView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mar_sigmob_ad_lucency_native", "layout", context.getPackageName()), null);
            // The SDK asks this render for a view and then has renderAdView fill it; createView
            // hands back the single view inflated above.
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
    }

    /**
     * 设置自渲染view component
     * @param adView 最外层
     * @param ad ad obj
     */
    private void setCustomLayout(View adView, TBVivaNativeData ad) {
        // The icon is loaded with Glide through the application context only when the ad gives a
        // non-empty URL; otherwise the view keeps its layout image.
        final ImageView mar_lucency_img = (ImageView) findId(adView, context, "mar_lucency_img");//广告图标
        if (!TextUtils.isEmpty(ad.getIconUrl())) {
            Glide.with(context.getApplicationContext()).load(ad.getIconUrl()).into(mar_lucency_img);
        }

        final ImageView mar_lucency_logo = (ImageView) findId(adView, context, "mar_lucency_logo");//广告商标
        // The ad-source logo is shown only when the ad supplies a bitmap, and hidden otherwise.
        if (ad.getAdLogo() != null) {
            mar_lucency_logo.setVisibility(View.VISIBLE);
            mar_lucency_logo.setImageBitmap(ad.getAdLogo());
        } else {
            mar_lucency_logo.setVisibility(View.GONE);
        }

        final ImageView mar_lucency_close = (ImageView) findId(adView, context, "mar_lucency_close");//广告关闭按钮
        // Closing goes through setViewGone, not doHide, so isshow stays true and the rotation
        // timer keeps running.
        mar_lucency_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewGone();
            }
        });

        // Both the outer layout and the icon are registered as click targets, with the icon alone
        // as the creative view, in bindViewForInteraction.
        View ad_click_view = findId(adView, context, "mar_lucency_linlay");
        //可以被点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(ad_click_view);
        clickViews.add(mar_lucency_img);
        //创意素材view
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(mar_lucency_img);
        ad.bindViewForInteraction(context, adView, clickViews, creativeViews, null);
    }

}
