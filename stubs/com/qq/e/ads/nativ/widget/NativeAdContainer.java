/* Stand-in for the GDT ad network SDK (com.qq.e): the container a self-rendered native ad is bound in. */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) { super(context); }
}
