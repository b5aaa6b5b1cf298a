/*
 * Shows a self-rendered native ad as a banner. doLoad keeps the returned data list only when it is
 * non-empty. doShow calls canvasView, which takes the first item and binds its interaction
 * listener. For a non-template ad, canvasView also inflates mar_sigmob_native_banner_layout into a
 * new TBVivaNativeContainer, whose render callback fills it through setCustomLayout. doShow adds
 * that container to the activity when it has no parent and reports template (express) ads as
 * failed shows. The activity stored by doInit is used for inflation, resource lookups and image
 * loading.
 */
package com.torlavio.sdk.gg.sigmob.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.sigmob.SigmobAdInst;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;
import com.renberix.sdk.natives.TBVivaNativeRequest;
import com.egrows.sdk.sdk.common.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd extends SigmobAdInst {

    private TBVivaNative nativeAd;

    /**
     * Set only by a load that returned at least one item; canvasView reads item 0.
     */
    private List<TBVivaNativeData> nativeAdDataList;

    /**
     * The item picked by the last show; doShow checks it to tell a template ad from a
     * self-rendered one.
     */
    private TBVivaNativeData nativeAdData;
    /**
     * Recreated on each self-rendered show after the previous one is removed from its parent.
     */
    private TBVivaNativeContainer windContainer;

    /**
     * Activity captured in doInit, used for inflation, id lookups, Glide and adding the container.
     */
    private Activity context;

    @Override
    protected void doInit() {
        super.doInit();
        context = MARSDK.getInstance().getContext();
        this.adType = "mar_native_banner_ad";
    }

    @Override
    protected void doLoad(String adKey) {
        super.doLoad(adKey);

        TBVivaNativeRequest loadRequest = new TBVivaNativeRequest(adKey, null, 1, null);
        nativeAd = new TBVivaNative(MARSDK.getInstance().getContext(), loadRequest);
        nativeAd.loadAd(new TBVivaNative.NativeAdLoadListener() {
            @Override
            public void onFeedAdLoad(String adKey) {
                List<TBVivaNativeData> nativeADDataList = nativeAd.getNativeADDataList();
                // A null or empty list counts as a load failure even though the callback fired;
                // e.g. size 0 gives onLoad(false, ...).
                if (nativeADDataList != null && nativeADDataList.size() > 0) {
                    nativeAdDataList = nativeADDataList;
                    onLoad(true, null);
                    onAdEventCallback("ad_load_success");
                } else {
                    onLoad(false, "getNativeADDataList is null.");
                    onAdEventCallback("ad_load_failed");
                }
            }

            @Override
            public void onError(TBVivaError windMillError, String adKey) {
                onLoad(false, windMillError.toString());
                onAdEventCallback("ad_load_failed");
            }
        });
    }

    @Override
    protected void doShow() {
        super.doShow();
        canvasView(context);
        // A null item and a template item both take the failure branch below.
        if (nativeAdData != null && !nativeAdData.isExpressAd()) {
            LinearLayout.LayoutParams windLayoutData = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The container is added only when it has no parent, so it is never added twice.
            if (windContainer.getParent() == null) {
                context.addContentView(windContainer, windLayoutData);
            }
            onAdEventCallback("ad_play");
            onShow(true, null);
        } else {
            Log.d("MARSDK-AD", "this is expressAd.");
            onShow(false, "this is expressAd.");
            onAdEventCallback("ad_play_failed");
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Only hides the container; it stays attached until the next self-rendered show removes
        // it.
        if (windContainer != null) {
            windContainer.setVisibility(View.GONE);
        }
        onHide();
        onAdEventCallback("ad_hide");
    }

    /**
     * Wires the shown item's callbacks: a click becomes ad_click and an ad error becomes a failed
     * show; exposure and render success are only logged.
     */
    private void bindListener(TBVivaNativeData adData) {
        adData.setInteractionListener(new TBVivaNativeData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                Log.d("MARSDK-AD", "NativeBannerAd onADExposed." + adInfo.toString());
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float width, float height) {
                Log.d("MARSDK-AD", "NativeBannerAd onADRenderSuccess");
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                Log.d("MARSDK-AD", "NativeBannerAd onADClicked");
                onAdEventCallback("ad_click");
            }

            @Override
            public void onADError(AdInfo adInfo, TBVivaError error) {
                Log.d("MARSDK-AD", "NativeBannerAd onADError." + error.toString());
                onShow(false, error.toString());
                onAdEventCallback("ad_play_failed");
            }
        });
    }

    // Looks up a view inside parent by its resource id name
    private View findId(View parent, Context context, String idName) {
        // An unknown name makes getIdentifier return 0, and findViewById then returns null.
        return parent.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    private void canvasView(final Activity context) {
        // With no loaded data nothing changes, so nativeAdData and windContainer keep their
        // earlier values.
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            nativeAdData = nativeAdDataList.get(0);

            bindListener(nativeAdData);

            if (nativeAdData.isExpressAd()) {
                Log.e("MARSDK-AD", "检查自渲染原生banner广告ID是否为模板广告");
            } else {
                // Detaches the container from an earlier show before it is replaced.
                ViewUtil.removeFromParent(windContainer);
                windContainer = new TBVivaNativeContainer(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // The layout is resolved by name at run time from the app's resources.
                final ViewGroup adView = (ViewGroup) inflater.inflate(context.getResources().getIdentifier("mar_sigmob_native_banner_layout", "layout",
                        context.getPackageName()), null);
                // The SDK asks createView for the view, which is the layout inflated above
                // whatever adPattern is, and then fills it through renderAdView.
                nativeAdData.connectAdToView(context, windContainer, new TBVivaNativeRender() {
                    @Override
                    public View createView(Context context, int adPattern) {
                        return adView;
                    }

                    @Override
                    public void renderAdView(View view, TBVivaNativeData adBean) {
                        view.setVisibility(View.VISIBLE);
                        setCustomLayout(view, adBean);
                    }
                });
            }
        }
    }

    /**
     * Fills the inflated layout by view id name and registers views with the SDK. Title and
     * description are set only when both the text and the view exist, and the icon loads only when
     * its URL is non-empty.
     */
    private void setCustomLayout(View adView, TBVivaNativeData ad) {
        TextView textTitle = (TextView) findId(adView, context, "mar_banner_title");
        if (ad.getTitle() != null && textTitle != null) {
            textTitle.setText(ad.getTitle());
        }
        TextView textDesc = (TextView) findId(adView, context, "mar_banner_desc");
        if (ad.getDesc() != null && textDesc != null) {
            textDesc.setText(ad.getDesc());
        }
        ImageView adIcon = (ImageView) findId(adView, context, "mar_banner_img");
        if (!TextUtils.isEmpty(ad.getIconUrl())) {
            Glide.with(context.getApplicationContext()).load(ad.getIconUrl()).into(adIcon);
        }
        ImageView adLogo = (ImageView) findId(adView, context, "mar_banner_logo");
        // The logo is shown only when the ad supplies a bitmap; otherwise it is set to GONE.
        if (ad.getAdLogo() != null) {
            adLogo.setVisibility(View.VISIBLE);
            adLogo.setImageBitmap(ad.getAdLogo());

        } else {
            adLogo.setVisibility(View.GONE);
        }

        ImageView closeAd = (ImageView) findId(adView, context, "mar_banner_close");
        // The close button calls the inherited hide() instead of removing the view itself.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Its background must be an AnimationDrawable, or the cast fails.
        ImageView streamerView = (ImageView) findId(adView, context, "mar_banner_streamer");
        if (streamerView != null) {
            AnimationDrawable anim = (AnimationDrawable) streamerView.getBackground();
            anim.start();
        }
        View clickView = findId(adView, context, "mar_banner_big_img");

        // The icon is placed in both lists, and both go to bindViewForInteraction with the root
        // view and a null last argument.
        ArrayList<View> allView = new ArrayList<View>();
        allView.add(clickView);
        allView.add(adIcon);
        ArrayList<View> creatives = new ArrayList<View>();
        creatives.add(textTitle);
        creatives.add(textDesc);
        creatives.add(adIcon);

        ad.bindViewForInteraction(context, adView, allView, creatives, null);
    }
}
