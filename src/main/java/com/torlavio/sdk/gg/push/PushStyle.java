package com.torlavio.sdk.gg.push;

/** Where a cross-promotion (mutual push) shows. */
public enum PushStyle {
    GAME_CENTER, GAME_SETTLE
}
