package com.braralix.sdk.mraid;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * An MRAID component: created with its JS-side name, built with create(context, params), shown through
 * getView() and destroyed with destroy().
 */
public abstract class MraidComponent {

    /** The JS-side id, passed back with every event. */
    protected final String id;

    public MraidComponent(String name) {
        // The name is kept unchanged as the id sent back with events.
        id = name;
    }

    /**
     * Builds the view; the example calls it with an empty object before setting a listener or
     * calling getView.
     */
    public abstract void create(Context context, JSONObject params);

    public abstract View getView();

    /**
     * In the example, destroy is expected to take the view out of its parent.
     */
    public abstract void destroy();

    /** The commands a creative sends to a video component. */
    public interface MraidCommands {
        /** Load the "URL" and start. */
        void load(JSONObject params);

        /** Play or resume. */
        void play(JSONObject params);

        /** Replay from 0. */
        void replay(JSONObject params);

        /** Pause. */
        void pause(JSONObject params);

        /** Stop. */
        void stop(JSONObject params);

        /** Mute ("muted"). */
        void mute(JSONObject params);

        /** Seek ("seekTime", seconds). */
        void seek(JSONObject params);

        /** Set the frame ("frame": {x, y, w, h} in dp). */
        void setFrame(JSONObject params);
    }
}
