package com.torlavio.sdk.plugin;

import android.app.Activity;

import com.gamechannel.sdk.ChannelCommunity;
import com.torlavio.sdk.SDKParams;

/** Channel functions asked for by name; the channel's community service opens them as pages. */
public class MARSpecialInterface {

    private static final MARSpecialInterface INSTANCE = new MARSpecialInterface();

    public static MARSpecialInterface getInstance() {
        return INSTANCE;
    }

    /**
     * funcName is used as the community page's name exactly as given.
     */
    public void callSpecailFunc(Activity activity, String funcName, SDKParams params) {
        activity.runOnUiThread(() -> ChannelCommunity.open(activity, funcName));
    }
}
