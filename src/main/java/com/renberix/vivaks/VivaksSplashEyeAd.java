/*
 * Turns a loaded KS splash ad into a TBVivaSplashEye. show builds the ad's view with its own
 * interaction listener and sizes it from a target rectangle, and getSplashView returns that view
 * for the caller to place; show itself attaches it nowhere. Clicks go to the owning splash
 * adapter, while the end and skip events, as well as failures inside show, reach the listener
 * passed to show as onAdDismiss. destroy detaches the view and drops all references, after which a
 * later show builds no view because splashAD is null.
 */
package com.renberix.vivaks;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashEyeListener;

public class VivaksSplashEyeAd implements TBVivaSplashEye {
    private KsSplashScreenAd splashAD;
    protected TBVivaSplashEyeListener mSplashEyeAdListener;
    /**
     * Receives click callbacks; may be null, in which case clicks are dropped.
     */
    private TBVivaCustomSplashAdapter mAdAdapter;

    private View splashView;

    /**
     * Held in a field as well as passed to getView, and cleared in destroy.
     */
    private KsSplashScreenAd.SplashScreenAdInteractionListener listener;

    public VivaksSplashEyeAd(TBVivaCustomSplashAdapter adAdapter, KsSplashScreenAd ad) {
        mAdAdapter = adAdapter;
        splashAD = ad;
    }

    @Override
    public void destroy() {
        try {
            mSplashEyeAdListener = null;
            // The view is removed from its parent before the reference is dropped, so it does not
            // stay on screen.
            if (splashView != null) {
                if (splashView.getParent() != null) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                splashView = null;
            }
            splashAD = null;
            listener = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public TBVivaSplashEyeListener getSplashEyeAdListener() {
        return mSplashEyeAdListener;
    }

    @Override
    public View getSplashView() {
        return splashView;
    }

    @Override
    public int[] getSuggestedSize(Context context) {
        // Offers no suggested size; show sizes the view from targetRect instead.
        return null;
    }

    @Override
    public void onFinished() {

    }

    public void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    @Override
    public void show(Context context, Rect targetRect, TBVivaSplashEyeListener splashEyeAdListener) {
        try {
            this.mSplashEyeAdListener = splashEyeAdListener;

            // Default box at the right edge: for a 1080x2340 screen, right=1080, left=810,
            // bottom=(int)(2340*0.83)=1942, top=1942-(270*16/9)=1462, giving 270x480.
            if (targetRect == null) {
                Rect target = new Rect();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                target.right = displayMetrics.widthPixels;
                target.left = target.right - displayMetrics.widthPixels / 4;
                target.bottom = (int) (displayMetrics.heightPixels * 0.83f);
                target.top = target.bottom - (displayMetrics.widthPixels / 4 * 16 / 9); //9 :16 比例
                targetRect = target;
            }
            if (splashAD != null) {
                // Show start, show error and download dialog callbacks are left empty.
                listener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public final void onAdClicked() {
                        if (mAdAdapter != null) {
                            mAdAdapter.callSplashAdClick();
                        }
                    }

                    @Override
                    public void onAdShowEnd() {
                        if (VivaksSplashEyeAd.this.mSplashEyeAdListener != null) {
                            VivaksSplashEyeAd.this.mSplashEyeAdListener.onAdDismiss(true);
                        }
                    }

                    @Override
                    public void onAdShowError(int code, String msg) {

                    }

                    @Override
                    public void onAdShowStart() {

                    }


                    @Override
                    public void onDownloadTipsDialogCancel() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onSkippedAd() {
                        if (VivaksSplashEyeAd.this.mSplashEyeAdListener != null) {
                            VivaksSplashEyeAd.this.mSplashEyeAdListener.onAdDismiss(true);
                        }
                    }
                };
                splashView = splashAD.getView(context, listener);
                // Only the rectangle's width and height are applied; its left and top are not used
                // here.
                splashView.setLayoutParams(new ViewGroup.LayoutParams(targetRect.width(), targetRect.height()));
            }
        } catch (Throwable e) {
            // Any failure reports onAdDismiss(false), unlike the true passed on a normal end or
            // skip.
            e.printStackTrace();
            if (this.mSplashEyeAdListener != null) {
                this.mSplashEyeAdListener.onAdDismiss(false);
            }
        }
    }

}
