/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): the "ad choices" mark of a native ad, a plain coloured view. */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends View {
    public MBAdChoice(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    /**
     * Empty here, although the real view shows the campaign's mark.
     */
    public void setCampaign(Campaign campaign) { }
}
