/*
 * Drives one MraidVideoComponent named "v" under Robolectric, attached to a FrameLayout in a live
 * activity, and moves the paused main looper forward by hand so playback time is exact. Each test
 * then checks what the listener recorded. The checks cover the full order through a command
 * sequence, the buffering and end reports, and where a frame puts the view in pixels.
 */
package com.braralix.sdk.mraid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braralix.sdk.SdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MraidVideoComponentTest {
    private final List<String> events = new ArrayList<>();
    private final MraidVideoComponent video = new MraidVideoComponent("v");
    private FrameLayout container;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.init(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        video.create(activity, new JSONObject());
        // A dynamic proxy implements the listener and records each call as its name followed by
        // its arguments, e.g. onProgress[v, 1000, 10000]. It returns null, which works only for
        // listener methods returning void or an object.
        video.setEventListener((MraidVideoComponent.VideoEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MraidVideoComponent.VideoEventListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        container.addView(video.getView());
    }

    /**
     * Advances the main looper's clock by ms and runs every task falling due; run(0) runs only
     * what is already due.
     */
    private static void run(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void commandsReportStatesWithPositionsUntilDestroyed() throws Exception {
        String url = "file:///sdcard/clip.mp4";
        // Gives the clip a 10000 ms duration, which then appears in onPrepared and in every
        // onProgress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        video.load(new JSONObject().put("URL", url));
        // 2.5 s of playback gives progress at 1000 and 2000 in the expected list; the pause then
        // reports 2500.
        run(2500);
        video.pause(new JSONObject());
        // seekTime is in seconds: 3 becomes position 3000 in the next progress report.
        video.seek(new JSONObject().put("seekTime", 3));
        run(0);
        video.stop(new JSONObject());
        video.destroy();
        // Issued after destroy, this play and the following second add no event, so the list ends
        // with stop's state change.
        video.play(new JSONObject());
        run(1000);
        assertEquals(Arrays.asList("onPlaybackEvent[v, 1]", "onPrepared[v, 10000, 0, 0]", "onPlaybackEvent[v, 2]",
                "onPlaybackEvent[v, 4]", "onStateChanged[v, 1]", "onProgress[v, 1000, 10000]", "onProgress[v, 2000, 10000]",
                "onProgress[v, 2500, 10000]", "onStateChanged[v, 2]", "onProgress[v, 3000, 10000]",
                "onProgress[v, 3000, 10000]", "onStateChanged[v, 4]"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bufferingAndTheEndReachTheListenerAsSuch() throws Exception {
        String url = "file:///sdcard/short.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        // A 500 ms stall one second into the 2000 ms clip; 5 s of looper time is enough to reach
        // the end.
        info.scheduleBufferUnderrunAtOffset(1000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        video.load(new JSONObject().put("URL", url));
        video.play(new JSONObject());
        run(5000);
        assertEquals("onPlaybackEvent[v, 4]", events.get(events.indexOf("onStateChanged[v, 2]") + 1));
        assertEquals("onStateChanged[v, 3]", events.get(events.size() - 1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void frameMovesAndSizesTheViewInDips() throws Exception {
        // An object without a frame must be accepted without throwing.
        video.setFrame(new JSONObject());
        video.setFrame(new JSONObject("{\"frame\":{\"x\":10,\"y\":20,\"w\":100}}"));
        // Gives the view a layout pass, so getWidth reports the laid-out size.
        run(100);
        View view = video.getView();
        // xhdpi scales dips by 2: x 10, y 20 and w 100 become 20, 40 and 200 pixels, and the
        // missing h leaves the height MATCH_PARENT.
        assertEquals(20f, view.getX(), 0);
        assertEquals(40f, view.getY(), 0);
        assertEquals(200, view.getWidth());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
    }
}
