/*
 * Wraps a SplashAD and its view as a TBVivaSplashEye so that the host can run the zoom-out
 * animation on the splash view. show stores the host listener and hands it the view to start
 * animating, onFinished tells the SDK the zoom-out animation is over, and destroy detaches the
 * view and drops all references.
 */
package com.renberix.vivagd;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashEyeListener;

public class GDTSplashEyeAd implements TBVivaSplashEye {
    private SplashAD splashAD;
    private View splashView;
    protected TBVivaSplashEyeListener mSplashEyeAdListener;

    public GDTSplashEyeAd(SplashAD splashAD, View splashView) {
        this.splashAD = splashAD;
        this.splashView = splashView;
    }

    @Override
    public void destroy() {
        try {
            mSplashEyeAdListener = null;
            // The view is removed from whatever parent it has so that destroying the eye also
            // takes the splash off screen.
            if (splashView != null) {
                if (splashView.getParent() != null) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                splashView = null;
            }
            splashAD = null;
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

        return null;
    }

    @Override
    public void onFinished() {
        // Once destroy has nulled the ad, finishing the animation does nothing.
        if (splashAD != null)
            splashAD.zoomOutAnimationFinish();
    }

    @Override
    public void show(Context context, Rect rect, TBVivaSplashEyeListener splashEyeAdListener) {
        try {
            // The listener is kept so getSplashEyeAdListener can return it later; a null listener
            // means no animation is started.
            mSplashEyeAdListener = splashEyeAdListener;
            if (splashEyeAdListener != null) {
                splashEyeAdListener.onAnimationStart(splashView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
