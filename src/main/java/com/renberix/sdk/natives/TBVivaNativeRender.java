package com.renberix.sdk.natives;

import android.content.Context;
import android.view.View;

/** The app's own layout for a self-rendered native ad. */
public interface TBVivaNativeRender {
    /**
     * adPatternType takes the values of TBVivaNativeData.getAdPatternType (0 to 4).
     */
    View createView(Context context, int adPatternType);

    void renderAdView(View view, TBVivaNativeData data);
}
