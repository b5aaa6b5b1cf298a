package com.torlavio.sdk.platform;

import com.torlavio.sdk.verify.UToken;

/** The game's view of the platform: results may arrive on any thread. */
public interface MARInitListener {
    void onLogout();

    /** result 4 = success, 5 = failure; token is never null. */
    void onLoginResult(int result, UToken token);

    /** result 100 = video result, info "1" rewarded / "0" not. */
    void onResult(int result, String info);

    /** info is {"payResult":int (0 = paid),"orderId":..,"productId":..}. */
    void onPayResult(int result, String info);

    void onSwitchAccount(UToken token);

    /** result is a JSON object string. */
    void onRedeemResult(String result);

    /**
     * MARPlatform.init always sends 1 here right after queueing the ad platform's start, without
     * waiting for it.
     */
    void onInitResult(int result, String msg);
}
