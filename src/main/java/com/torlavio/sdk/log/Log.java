/*
 * Forwards to android.util.Log.d, writing a null message as the text "null".
 */
package com.torlavio.sdk.log;

/** The shell's logger. */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
