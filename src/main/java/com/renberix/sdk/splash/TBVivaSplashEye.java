package com.renberix.sdk.splash;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** A channel's follow-up view after its splash closes (the "splash eye"), handed to onSplashClosed. */
public interface TBVivaSplashEye {
    void destroy();

    View getSplashView();

    int[] getSuggestedSize(Context context);

    void onFinished();

    /**
     * listener receives the events of the eye once it is shown (TBVivaSplashEyeListener).
     */
    void show(Context context, Rect targetRect, TBVivaSplashEyeListener listener);
}
