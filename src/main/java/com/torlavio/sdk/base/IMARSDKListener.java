package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

/** Results MARSDK hands to every registered listener; it never calls onLoginResult or onSwitchAccount. */
public interface IMARSDKListener {
    /** Called on a worker thread (listeners may do blocking HTTP here). */
    void onAuthResult(UToken token);

    void onPayResult(int code, String msg);

    void onLoginResult(String result);

    void onSwitchAccount(String result);

    /**
     * Called on the thread that called MARSDK.onLogout, after the token is cleared.
     */
    void onLogout();

    void onRedeemResult(String result);

    /**
     * Ad results arrive here too: a video asked for with no placement sends (100, "0").
     */
    void onResult(int code, String msg);
}
