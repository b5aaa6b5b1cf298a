/*
 * Wraps a video player view as a named MRAID component and relays its playback to a
 * VideoEventListener. create() builds the player and registers a PlayerListener that turns player
 * states into listener calls carrying this component's id and the numeric STATE_ and FLAG_ values
 * declared at the end. The command methods (load, play, pause, stop, replay, mute, seek, setFrame)
 * forward JSON parameters to the player. destroy() detaches and releases it. create() must run
 * before any command has an effect, while setEventListener() may be called at any time because
 * each callback reads the listener when it fires.
 */
package com.braralix.sdk.mraid;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.egrows.sdk.sdk.common.utils.Dips;
import com.egrows.sdk.sdk.common.utils.ViewUtil;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.braralix.sdk.SdkContext;
import com.braralix.sdk.videoplayer.PlayerListener;
import com.braralix.sdk.videoplayer.PlayerState;
import com.braralix.sdk.videoplayer.VideoPlayer;

import org.json.JSONObject;

public class MraidVideoComponent extends MraidComponent implements MraidComponent.MraidCommands{

    private VideoPlayer player;
    private Context context;
    /**
     * May be null or replaced at any time; every callback checks it at the moment it fires, so
     * events raised while no listener is set are dropped rather than queued.
     */
    private VideoEventListener listener;

    public MraidVideoComponent(String name) {
        super(name);
    }

    @Override
    public void create(Context context, JSONObject params) {
        // The player exists only from here until destroy(). Every command below does nothing while it
        // is null.
        player = new VideoPlayer(context);
        player.setVideoPlayerStatusListener(new PlayerListener() {
            @Override
            public void onProgress(long current, long duration) {
                if (listener != null) {
                    listener.onProgress(id, current, duration);
                }
            }

            @Override
            public void onStateChanged(PlayerState playerState) {
                // The player's state enum is separate from the integer constants below, and only
                // the cases listed here reach the listener.
                SGVivaLog.d("VIDEO_PLAYER_STATE change: " + playerState);
                switch (playerState) {
                    case STATE_PREPARED:
                        if (listener != null) {
                            listener.onPrepared(id, player.getDuration(), player.getVideoWidth(), player.getVideoHeight());
                        }
                        if (listener != null) {
                            listener.onPlaybackEvent(id, FLAG_PAUSED);
                        }
                        if (listener != null) {
                            listener.onPlaybackEvent(id, FLAG_BUFFERING);
                        }
                        break;
                    case STATE_PLAYING:
                        if (listener != null) {
                            listener.onStateChanged(id, STATE_PLAYING);
                        }
                        break;
                    case STATE_PAUSE:
                        if (listener != null) {
                            listener.onStateChanged(id, STATE_PAUSED);
                        }
                        break;
                    case STATE_STOP:
                        if (listener != null) {
                            listener.onStateChanged(id, STATE_STOPPED);
                        }
                        break;
                    case STATE_ERROR:
                        if (listener != null) {
                            // The error code and message are read from the player when the error
                            // state arrives, not taken from the callback.
                            listener.onError(id, player.getErrorCode(), player.getErrorMessage());
                        }
                        break;
                    case STATE_PREPARING:
                        if (listener != null) {
                            listener.onPlaybackEvent(id, FLAG_PLAYING);
                        }
                        break;
                    case STATE_BUFFERING_START:
                        if (listener != null) {
                            player.pause();
                            listener.onPlaybackEvent(id, FLAG_BUFFERING);
                        }
                        break;
                    case STATE_BUFFERING_END:
                        if (listener != null) {
                            player.play();
                            listener.onPlaybackEvent(id, FLAG_PAUSED);
                        }
                        break;
                    case STATE_AUTO_COMPLETE:
                        if (listener != null) {
                            // On completion, progress is reported once as duration over duration
                            // so a progress display ends full, followed by the duration and then
                            // STATE_COMPLETED.
                            listener.onProgress(id, player.getDuration(), player.getDuration());
                            listener.onDuration(id, player.getDuration());
                            listener.onStateChanged(id, STATE_COMPLETED);
                        }
                        break;
                }
            }
        });
    }

    public void setEventListener(VideoEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(final JSONObject params) {
        if (null != player) {
            // The source is read from the "URL" key. Setting it and starting playback happen
            // together, so loading a second URL restarts with the new one.
            player.setUp(params.optString("URL"));
            player.prepareAndPlay();
        }
    }

    @Override
    public View getView() {
        // Returns null before create() or after destroy(), so callers must not assume a view
        // exists.
        return player;
    }

    @Override
    public void play(final JSONObject params) {
        if (null != player) {
            player.play();
        }
    }

    @Override
    public void destroy() {
        if (null != player) {
            // The order matters: the view leaves its parent before its children are removed and
            // the player is released. Nulling the field then turns later commands, and a second
            // destroy(), into no-ops.
            ViewUtil.removeFromParent(player);
            player.removeAllViews();
            player.release();
            player = null;
        }
    }

    @Override
    public void replay(final JSONObject params) {
        if (null != player) {
            // Replay rewinds to position 0 and then calls play, instead of reloading the source.
            player.seekTo(0);
            player.play();
        }
    }

    @Override
    public void pause(final JSONObject params) {
        if (null != player) {
            player.pause();
        }
    }

    @Override
    public void stop(final JSONObject params) {
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public void mute(final JSONObject params) {
        if (null != player) {
            // If "muted" is absent, the value is false, so a bare mute command unmutes.
            player.setMute(params.optBoolean("muted", false));
        }
    }

    @Override
    public void seek(final JSONObject params) {
        if (null != player) {
            // seekTime arrives in seconds and becomes milliseconds: 2.5 gives 2500.0. The int cast
            // then drops fractions, so 1.0005 becomes 1000. A missing key seeks to 0.
            double seekTime = params.optDouble("seekTime", 0) * 1000;
            player.seekTo((int)seekTime);
        }
    }

    @Override
    public void setFrame(final JSONObject params) {
        if (null != player) {
            // Without a "frame" object the command changes nothing.
            JSONObject rect = params.optJSONObject("frame");
            if (rect == null) {
                return;
            }

            int x = rect.optInt("x", 0);
            int y = rect.optInt("y", 0);
            // The default is MATCH_PARENT. Only positive sizes are converted from dips, so 0 and
            // negative values such as -2 (WRAP_CONTENT) pass through unchanged.
            int w = rect.optInt("w", FrameLayout.LayoutParams.MATCH_PARENT);
            int h = rect.optInt("h", FrameLayout.LayoutParams.MATCH_PARENT);

            if (w > 0) {
                w = Dips.dipsToIntPixels(w, SdkContext.getContext());
            }

            if (h > 0) {
                h = Dips.dipsToIntPixels(h, SdkContext.getContext());
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            // Unlike w and h, x and y are converted whatever their sign. They are applied through
            // setX/setY as the view's drawn position, not as layout margins, and the new layout
            // params carry only the size.
            player.setX(Dips.dipsToIntPixels(x, SdkContext.getContext()));
            player.setY(Dips.dipsToIntPixels(y, SdkContext.getContext()));
            player.setLayoutParams(layoutParams);
            // Requests a new layout so the size change takes effect in the parent.
            player.requestLayout();
        }
    }

    /**
     * Values passed as the state argument of onStateChanged.
     */
    public static final int STATE_IDLE      = 0;
    public static final int STATE_PLAYING   = 1;
    public static final int STATE_PAUSED    = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_STOPPED   = 4;

    /**
     * Each flag is a distinct bit (1, 2, 4, 8), passed one at a time as the flag argument of
     * onPlaybackEvent.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_PLAYING = 1;
    public static final int FLAG_PAUSED = 2;
    public static final int FLAG_BUFFERING = 4;
    public static final int FLAG_STOPPED = 8;

    /**
     * Every method receives the component id first, so a single listener can serve several video
     * components.
     */
    public interface VideoEventListener {

        void onStateChanged(String id, int state);

        void onError(String id, int code, String message);

        void onDuration(String id, long duration);

        void onPrepared(String id, long duration, int videoWidth, int videoHeight);

        void onProgress(String id, long progress, long duration);

        void onPlaybackEvent(String id, int flag);
    }
}
