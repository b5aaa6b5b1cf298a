package com.braralix.sdk.mraid;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * An MRAID component: created with its JS-side name, built with a(context, params), shown through
 * b() and destroyed with c().
 */
public abstract class MraidComponent {

    /** The JS-side id, passed back with every event. */
    protected final String a;

    public MraidComponent(String name) {
        a = name;
    }

    public abstract void a(Context context, JSONObject params);

    public abstract View b();

    public abstract void c();

    /** The commands a creative sends to a video component. */
    public interface MraidCommands {
        /** Load the "URL" and start. */
        void a(JSONObject params);

        /** Play or resume. */
        void b(JSONObject params);

        /** Replay from 0. */
        void c(JSONObject params);

        /** Pause. */
        void d(JSONObject params);

        /** Stop. */
        void e(JSONObject params);

        /** Mute ("muted"). */
        void f(JSONObject params);

        /** Seek ("seekTime", seconds). */
        void g(JSONObject params);

        /** Set the frame ("frame": {x, y, w, h} in dp). */
        void h(JSONObject params);
    }
}
