package com.braralix.sdk.videoplayer;

/** Receives a VideoPlayer's progress (in ms) and state changes. */
public interface PlayerListener {
    void a(long current, long duration);

    void a(PlayerState state);
}
