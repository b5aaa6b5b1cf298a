/*
 * Stand-in for the channel's community pages (moment, more games, cross promotion, service windows;
 * the channel SDK, not available here): keeps the name of each page it is asked to open.
 */
package com.gamechannel.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelCommunity {

    private static final List<String> OPENED = new ArrayList<>();

    public static synchronized void open(Activity activity, String page) {
        OPENED.add(page);
    }

    public static synchronized List<String> opened() {
        return new ArrayList<>(OPENED);
    }
}
