package com.renberix.sdk.splash;

import android.view.View;

/** Events of a shown splash eye. */
public interface TBVivaSplashEyeListener {
    void onAnimationStart(View view);

    void onAdDismiss(boolean dismissed);
}
