/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): native video view, a plain coloured placeholder.
 * Given its ad, it "plays" once in a window (start, then complete, on the main looper); a click on it
 * reports a video click. The display settings are taken and not used.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListenerPlus;

public class MBMediaView extends View {
    private OnMBMediaViewListenerPlus listener;

    public MBMediaView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setProgressVisibility(boolean visible) { }
    public void setSoundIndicatorVisibility(boolean visible) { }
    public void setVideoSoundOnOff(boolean soundOn) { }
    public void setFullScreenViewBackgroundColor(int color) { }
    public void setFollowActivityOrientation(boolean follow) { }
    public void setIsAllowFullScreen(boolean allow) { }
    public void setAllowVideoRefresh(boolean allow) { }
    public void setAllowLoopPlay(boolean allow) { }
    public void setAllowScreenChange(boolean allow) { }
    public void setOnMediaViewListener(OnMBMediaViewListenerPlus listener) { this.listener = listener; }

    public void setNativeAd(Campaign campaign) {
        setOnClickListener(v -> { if (listener != null) listener.onVideoAdClicked(campaign); });
        post(() -> { if (listener != null) { listener.onVideoStart(); listener.onVideoComplete(); } });
    }

    public void destory() {
        listener = null;
    }
}
