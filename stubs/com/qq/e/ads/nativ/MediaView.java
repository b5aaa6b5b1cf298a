/* Stand-in for the GDT ad network SDK (com.qq.e): the view a native ad's video plays in. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) { super(context); }
}
