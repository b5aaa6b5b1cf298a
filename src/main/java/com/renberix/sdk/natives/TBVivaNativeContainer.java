package com.renberix.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a native ad is connected into (TBVivaNativeData.connectAdToView). */
public class TBVivaNativeContainer extends FrameLayout {
    /**
     * Adds nothing to FrameLayout. Its type only marks the view that connectAdToView fills.
     */
    public TBVivaNativeContainer(Context context) {
        super(context);
    }
}
