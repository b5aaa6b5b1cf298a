package com.braralix.sdk.videoplayer;

/** Receives a VideoPlayer's progress (in ms) and state changes. */
public interface PlayerListener {
    /**
     * Both values are in ms, as MediaPlayer reports them.
     */
    void onProgress(long current, long duration);

    /**
     * Called on every state change, including the error state.
     */
    void onStateChanged(PlayerState state);
}
