/*
 * Callback for activation, carrying a success flag and the server's data string or an error
 * message.
 */
package com.torlavio.sdk.track;

public interface ActivateListener {

    void onActivateResult(boolean isSuc, String result);
}
