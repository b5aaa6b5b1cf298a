/*
 * Drives one MraidVideoComponent from standard input inside a Robolectric Activity, with the
 * component's view placed in a FrameLayout that is the content view. SdkContext is set up before
 * the component is created, and the listener is attached before any command runs. Each line is
 * echoed, dispatched, then followed by an idle of the main looper, so the events a command posted
 * print beneath it.
 */
package com.braralix.sdk.mraid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.braralix.sdk.SdkContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * Plays the host and the creative for MraidVideoComponent. Reads one line at a time from stdin:
 * "media URL MS" tells Robolectric's MediaPlayer about a data source and its duration (the host's part),
 * "wait MS" lets playback run, and "load|play|replay|pause|stop|mute|seek|frame [JSON]" and "destroy" are
 * the creative's MRAID commands; "quit" ends (Maven's exec keeps stdin open after its end). Prints every
 * VideoEventListener event.
 */
@RunWith(RobolectricTestRunner.class)
public class MraidVideoExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before create and setFrame, because the SDK converts sizes with this context.
        SdkContext.init(activity);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        MraidVideoComponent video = new MraidVideoComponent("video1");
        video.create(activity, new JSONObject());
        video.setEventListener(new MraidVideoComponent.VideoEventListener() {
            public void onStateChanged(String id, int state) { print(id, "state " + state); }
            public void onError(String id, int code, String message) { print(id, "error " + code + " " + message); }
            public void onDuration(String id, long duration) { print(id, "duration " + duration); }
            public void onPrepared(String id, long duration, int w, int h) { print(id, "prepared duration " + duration + " size " + w + "x" + h); }
            public void onProgress(String id, long progress, long duration) { print(id, "progress " + progress + "/" + duration); }
            public void onPlaybackEvent(String id, int flag) { print(id, "playback " + flag); }
        });
        container.addView(video.getView());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] p = line.trim().split("\\s+", 2);
            // Only a rest that starts with "{" is parsed as JSON. For "wait 500" or "media URL
            // MS", arg is {} and the code reads p[1] directly.
            JSONObject arg = new JSONObject(p.length > 1 && p[1].startsWith("{") ? p[1] : "{}");
            System.out.println("> " + line.trim());
            // Checked before the switch because a break inside the switch would only leave the
            // switch, not the loop.
            if (p[0].equals("quit")) break;
            switch (p[0]) {
                case "media": String[] m = p[1].split("\\s+");
                    // m[0] is the URL and m[1] its duration in ms, with a preparation delay of 0.
                    // It must be registered before load sets that URL as the data source.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m[0]), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(m[1]), 0)); break;
                // Advances the main looper's clock, running every delayed callback due within that
                // span, such as periodic progress ticks.
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(p[1]))); break;
                case "load": video.load(arg); break;
                case "play": video.play(arg); break;
                case "replay": video.replay(arg); break;
                case "pause": video.pause(arg); break;
                case "stop": video.stop(arg); break;
                case "mute": video.mute(arg); break;
                case "seek": video.seek(arg); break;
                case "frame": video.setFrame(arg); break;
                // The child count shows whether destroy took the view out of the container.
                case "destroy": video.destroy(); System.out.println("  views in container: " + container.getChildCount()); break;
                // A blank line splits to [""] and passes without a message.
                default: if (!p[0].isEmpty()) System.out.println("unknown command " + p[0]);
            }
            // Runs what the command posted for now without moving the clock; only wait lets time
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            View v = video.getView();
            if (p[0].equals("frame") && v != null) {
                // Position and size are in pixels while the frame is in dp, so density is printed
                // to relate them: 100 dp at density 2.0 is 200 px.
                System.out.println("  view at " + v.getX() + "," + v.getY() + " size " + v.getWidth() + "x" + v.getHeight()
                        + " (density " + activity.getResources().getDisplayMetrics().density + ")");
            }
        }
    }

    private static void print(String id, String event) {
        System.out.println("  " + id + ": " + event);
    }
}
