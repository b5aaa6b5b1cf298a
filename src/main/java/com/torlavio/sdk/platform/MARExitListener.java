package com.torlavio.sdk.platform;

/**
 * exitSDK does nothing but call this on the UI thread. Ending the game is up to the listener.
 */
public interface MARExitListener {
    /** Called on the UI thread. */
    void onGameExit();
}
