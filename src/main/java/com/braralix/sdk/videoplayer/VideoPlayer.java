/*
 * Wraps one MediaPlayer per prepareAndPlay call behind a small command set of play, pause, stop,
 * seek and mute, each guarded by the prepared flag so calls in the wrong state do nothing.
 * MediaPlayer callbacks turn into PlayerState reports, and onPrepared starts playback by itself. A
 * main-thread handler posts a self-repeating tick for progress while playing. The TextureView's
 * surface may arrive before or after the player, so whichever comes second attaches it. release
 * and fail drop the player, after which the getters return 0 and the commands are no-ops.
 */
package com.braralix.sdk.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A FrameLayout that plays one URL with the framework MediaPlayer on a TextureView child. It reports its
 * states to a PlayerListener, and its progress in ms each second while playing and on pause, seek and stop.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every second. play removes it before posting, so only one chain ever runs,
     * and pause, stop, completion and release end it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            progress();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private PlayerListener listener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    // True from onPrepared until stop, error or release: the states in which the player may play and seek.
    private boolean prepared;
    /**
     * Remembered so that a player created later by prepareAndPlay gets the same volume.
     */
    private boolean mute;
    /**
     * Set by fail together with errorMessage: either MediaPlayer's what code, or
     * MEDIA_ERROR_UNKNOWN when setDataSource or prepareAsync throws.
     */
    private int errorCode;
    private String errorMessage;

    public VideoPlayer(Context context) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPlayerStatusListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUp(String url) {
        this.url = url;
    }

    /** Prepares the URL given to setUp and starts playing once it is prepared. */
    public void prepareAndPlay() {
        // Drops any previous player and tick, so calling this again starts from scratch.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // If the surface is not available yet, onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        setMute(mute);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // PREPARING is reported only once prepareAsync is accepted; a thrown exception reports
            // ERROR instead.
            state(PlayerState.STATE_PREPARING);
        } catch (Exception e) {
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
        }
    }

    /** Plays or resumes. */
    public void play() {
        // Ignored before onPrepared and after stop. Also ignored while playing, so the tick is not
        // restarted.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            state(PlayerState.STATE_PLAYING);
            handler.removeCallbacks(tick);
            // The first progress report comes one interval after start.
            handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
        }
    }

    /** Pauses. */
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(tick);
            // Reported before PAUSE, so the listener already has the paused position.
            progress();
            state(PlayerState.STATE_PAUSE);
        }
    }

    /** Stops; playing again needs prepareAndPlay(). */
    public void stop() {
        if (prepared) {
            // Must run while prepared is still true; progress() reports nothing once it is false.
            progress();
            mediaPlayer.stop();
            prepared = false;
            handler.removeCallbacks(tick);
            state(PlayerState.STATE_STOP);
        }
    }

    /** Seeks to ms; the new position is reported as progress when the seek completes. */
    public void seekTo(int ms) {
        if (prepared) {
            // The new position arrives through onSeekComplete, not here.
            mediaPlayer.seekTo(ms);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Releases the MediaPlayer; nothing is reported afterwards. */
    public void release() {
        handler.removeCallbacks(tick);
        // Cleared first, so progress() and the getters stop touching the player that is about to
        // be released.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void progress() {
        if (listener != null && prepared) {
            listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }
    }

    private void state(PlayerState state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void fail(int code, String message) {
        // Releases first, so the getters return 0 afterwards. The error fields are set before
        // ERROR is reported, so a listener can read them inside onStateChanged.
        release();
        errorCode = code;
        errorMessage = message;
        state(PlayerState.STATE_ERROR);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        state(PlayerState.STATE_PREPARED);
        // The listener therefore sees PREPARED and then PLAYING straight after.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so play() can start the player again after completion.
        handler.removeCallbacks(tick);
        state(PlayerState.STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(what, "MediaPlayer error " + what + ", extra " + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            state(PlayerState.STATE_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            state(PlayerState.STATE_BUFFERING_END);
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        progress();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface wraps the texture and is attached to the current player, if one exists.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
