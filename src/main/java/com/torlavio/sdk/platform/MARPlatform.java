package com.torlavio.sdk.platform;

import android.app.Activity;

import com.gamechannel.sdk.ChannelAccount;
import com.gamechannel.sdk.ChannelBilling;
import com.gamechannel.sdk.ChannelCommunity;
import com.torlavio.sdk.IAction;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.PayParams;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.UserExtraData;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.MARGgPlatform;
import com.torlavio.sdk.gg.push.PushStyle;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * What the game asks of the platform: sign-in, billing and community pages go to the channel's
 * services, gift codes to the game's own server; results come back through the MARInitListener.
 * Calls may come from the engine's thread: channel work hops to the main thread.
 */
public class MARPlatform {

    public static final int INIT_SUCCESS = 1;
    public static final int LOGIN_SUCCESS = 4;
    public static final int LOGIN_FAIL = 5;
    /**
     * The pay codes reach onPayResult as result. The "payResult" field inside info is separately 0
     * or 1.
     */
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAIL = 11;
    private static final String TAG = "MARSDK-Platform";
    private static final MARPlatform INSTANCE = new MARPlatform();
    private MARInitListener initListener;

    public static MARPlatform getInstance() {
        return INSTANCE;
    }

    /** Starts the ad stack on the UI thread; ends with onInitResult, so a login asked before it runs then. */
    public void init(Activity activity, MARInitListener listener) {
        // Must be set before the SDK listener below can forward anything to it.
        initListener = listener;
        MARSDK.getInstance().init(activity);
        // Registered after the plugins', so a plugin's onAuthResult (user report) runs before the
        // game hears of the login.
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            @Override public void onAuthResult(UToken token) { initListener.onLoginResult(LOGIN_SUCCESS, token); }
            @Override public void onPayResult(int code, String msg) { initListener.onPayResult(code, msg); }
            @Override public void onLoginResult(String result) { }
            @Override public void onSwitchAccount(String result) { }
            @Override public void onLogout() { initListener.onLogout(); }
            @Override public void onRedeemResult(String result) { initListener.onRedeemResult(result); }
            @Override public void onResult(int code, String msg) { initListener.onResult(code, msg); }
        });
        // Runs at once if init is on the UI thread, otherwise later. Either way the success on the
        // next line does not wait for it.
        activity.runOnUiThread(() -> MARGgPlatform.getInstance().init(activity));
        listener.onInitResult(INIT_SUCCESS, "init success");
    }

    public void login(Activity activity) {
        activity.runOnUiThread(() -> ChannelAccount.login(activity, false, (suc, userId, token, isNew) -> {
            if (suc) signedIn(userId, token, isNew);
            else initListener.onLoginResult(LOGIN_FAIL, new UToken());
        }));
    }

    /** A guest account; its failure is only logged (reporting 5 again would bring the game back here). */
    public void visitorLogin() {
        Activity activity = MARSDK.getInstance().getContext();
        activity.runOnUiThread(() -> ChannelAccount.login(activity, true, (suc, userId, token, isNew) -> {
            if (suc) signedIn(userId, token, isNew);
            else Log.d(TAG, "visitor login failed");
        }));
    }

    private void signedIn(String userId, String token, boolean isNew) {
        // The game hears of the sign-in before any plugin's register or login runs.
        MARSDK.getInstance().onAuthResult(new UToken(true, userId, token));
        for (IAction action : MARSDK.getInstance().getActions()) {
            // New accounts are registered once, always before the login report.
            if (isNew) action.register(null);
            action.login(null);
        }
    }

    public void logout() {
        // MARSDK's logout handling waits for the channel's logout to finish.
        ui(() -> ChannelAccount.logout(() -> MARSDK.getInstance().onLogout()));
    }

    /** The channel's cashier answers; a paid order also goes to the plugins' purchase. */
    public void pay(Activity activity, PayParams pp) {
        // A random 32-hex-character id: the 36-character UUID with its four dashes removed.
        String orderId = UUID.randomUUID().toString().replace("-", "");
        activity.runOnUiThread(() -> ChannelBilling.pay(activity, orderId, pp.getProductId(), pp.getProductName(), pp.getPrice(), code -> {
            // Any code but PAID counts as unpaid.
            boolean paid = code == ChannelBilling.PAID;
            Map<String, Object> info = new HashMap<>();
            // payResult is 0 when paid and 1 otherwise, while the outer result is 10 or 11. The
            // game is told before the plugins.
            info.put("payResult", paid ? 0 : 1);
            info.put("orderId", orderId);
            info.put("productId", pp.getProductId());
            MARSDK.getInstance().onPayResult(paid ? PAY_SUCCESS : PAY_FAIL, new JSONObject(info).toString());
            // Plugins hear only of paid orders.
            if (!paid) return;
            SDKParams params = new SDKParams();
            params.put("price", String.valueOf(pp.getPrice()));
            params.put("orderID", orderId);
            params.put("productName", pp.getProductName());
            params.put("productID", pp.getProductId());
            for (IAction action : MARSDK.getInstance().getActions()) action.purchase(params);
        }));
    }

    public void setPropDeliveredComplete(String orderId) {
        ui(() -> ChannelBilling.delivered(orderId));
    }

    /** The own server redeems the code; its data object (or a failure object) goes to onRedeemResult. */
    public void exchangeGift(String code) {
        MARSDK sdk = MARSDK.getInstance();
        // The form carries userId, channelId and code, and the server token goes in the "token"
        // header.
        MARHttp.postRequest(sdk.getMARServerURL() + "/mobile/gift/exchange", sdk.getServerToken(), userForm("code", code), new HttpListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // A missing status reads as 0. A missing data object throws. Both end in the
                    // failure object.
                    if (answer.optInt("status") == 200) {
                        sdk.onRedeemResult(answer.getJSONObject("data").toString());
                        return;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "gift answer unreadable: " + result);
                }
                // Every unusable answer comes here, so onRedeemResult is called exactly once per
                // request.
                onFail();
            }

            @Override
            public void onFail() {
                // The fixed failure object the game gets for any failed redeem.
                sdk.onRedeemResult("{\"code\":-1,\"msg\":\"gift request failed\"}");
            }
        });
    }

    /** Form of a call for the signed-in user to the own server, with one field of the call's own. */
    public static Map<String, String> userForm(String key, String value) {
        Map<String, String> form = new HashMap<>();
        form.put("userId", MARSDK.getInstance().getSeverUserID());
        form.put("channelId", String.valueOf(MARSDK.getInstance().getCurrChannel()));
        // With a null key, only userId and channelId are sent. The key "userId" or "channelId"
        // would overwrite that field.
        if (key != null) form.put(key, value);
        return form;
    }

    public void exitSDK(MARExitListener listener) {
        ui(listener::onGameExit);
    }

    public void submitExtraData(UserExtraData data) {
        Map<String, String> role = new HashMap<>();
        // Numbers go as strings. Null fields stay null in the map.
        role.put("dataType", String.valueOf(data.getDataType()));
        role.put("roleID", data.getRoleID());
        role.put("roleName", data.getRoleName());
        role.put("roleLevel", data.getRoleLevel());
        role.put("serverID", String.valueOf(data.getServerID()));
        role.put("serverName", data.getServerName());
        role.put("roleCreateTime", data.getRoleCreateTime());
        role.put("roleLevelUpTime", String.valueOf(data.getRoleLevelUpTime()));
        ui(() -> ChannelAccount.submitRole(role));
    }

    /** params may be null. On the main thread: CustomEvent builds a Handler. */
    public void UmCustomEvent(String name, SDKParams params) {
        ui(() -> { for (IAction action : MARSDK.getInstance().getActions()) action.customEvent(name, params); });
    }

    public void openMoment() {
        ui(() -> ChannelCommunity.open(MARSDK.getInstance().getContext(), "moment"));
    }

    public void gotoMoreGame() {
        ui(() -> ChannelCommunity.open(MARSDK.getInstance().getContext(), "more_games"));
    }

    public void mutualPush(PushStyle style) {
        // The page name is built from the enum constant's name, so renaming a PushStyle constant
        // changes the page it opens.
        ui(() -> ChannelCommunity.open(MARSDK.getInstance().getContext(), "mutual_push_" + style.name().toLowerCase()));
    }

    /**
     * Runs at once when already on the UI thread, otherwise queued there. MARSDK's activity must
     * exist by then.
     */
    private static void ui(Runnable r) {
        MARSDK.getInstance().getContext().runOnUiThread(r);
    }
}
