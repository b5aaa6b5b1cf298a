/*
 * Bridges the SDK's event interface to a tracking server. The constructor reads app key, channel
 * ids, domain and a pay-report switch from SDK parameters, then starts device activation. It also
 * registers an SDK listener so that each auth result either reports the user to the game server
 * with the stored activation result or, while activation has not succeeded, retries activation
 * with reporting on. Activation fills the shared tracking device id, token and channel ids, which
 * register, login, purchase and customEvent pass to their event reporters; before that, device id
 * and token are null.
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.torlavio.sdk.IAction;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AscribeTrack implements IAction {

    private final String TAG = "MARSDK-AscribeTrack";
    private String appKey;
    private String domain;
    private String channelIds;
    private Activity activity;
    /**
     * Filled from the activation response, null until activation succeeds, and passed unchanged to
     * every event report.
     */
    private String trackDeviceId;
    private String trackToken;
    private String source;
    private boolean reportSwitch;
    /**
     * Raw activation response, set as soon as activation reports success even if parsing it fails;
     * whether it is empty decides between retry and report on auth.
     */
    private String activateRes;

    public AscribeTrack(Activity ac) {
        SDKParams params = MARSDK.getInstance().getSDKParams();
        // Without params nothing is configured: no activation runs, no SDK listener is set, and
        // the string fields stay null.
        if (params == null) {
            Log.d(TAG, "init fail,params is null");
            return;
        }
        appKey = params.contains("MAR_AscribeTrack_APPKEY") ? params.getString("MAR_AscribeTrack_APPKEY") : "";
        channelIds = params.contains("MAR_AscribeTrack_CHANNELID") ? params.getString("MAR_AscribeTrack_CHANNELID") : "";
        domain = params.contains("MAR_AscribeTrack_DOMAIN") ? params.getString("MAR_AscribeTrack_DOMAIN") : "";
        // Pay events are reported only when this switch is true; a missing key means false.
        reportSwitch = params.contains("COMMON_REPORT_SWITCH") ? params.getBoolean("COMMON_REPORT_SWITCH") : false;
        // An empty or missing domain falls back to a built-in default.
        if (TextUtils.isEmpty(domain)) {
            domain = "https://tracking.example";
        }
        // Activation runs here without login reporting; the auth callback below handles reporting.
        activate(ac, false);
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            @Override
            public void onAuthResult(UToken uToken) {
                Log.d(TAG, "asc track login");
                if (TextUtils.isEmpty(activateRes)) {
                    Log.d(TAG, "active fail,try again");
                    // Retries with needReport true so the user report follows as soon as this
                    // activation succeeds.
                    activate(ac, true);
                } else {
                    reportUser(activateRes);
                }
            }

            /**
             * 支付结果回调
             */
            @Override
            public void onPayResult(int code, String msg) {

            }

            /**
             * 登陆回调
             */
            @Override
            public void onLoginResult(String result) {

            }

            /**
             * 切换账号回调
             */
            @Override
            public void onSwitchAccount(String result) {

            }

            /**
             * 服务器登出
             */
            @Override
            public void onLogout() {

            }

            /**
             * 服务器兑换结果
             */
            @Override
            public void onRedeemResult(String code) {

            }

            @Override
            public void onResult(int i, String s) {

            }
        });
    }

    /**
     * 激活接口
     *
     * @param activity
     * @param needReport 是否需要上报登录事件
     */
    private void activate(Activity activity, boolean needReport) {
        // Remembers the activity for later event reporters; each call builds a new Activate with
        // the current channelIds, which an earlier success may already have replaced.
        this.activity = activity;
        Activate activate = new Activate(channelIds, appKey, domain);
        activate.activate(activity, (isSuc, result) -> {
            if (isSuc) {
                activateRes = result;
                try {
                    JSONObject retJob = new JSONObject(result);
                    trackDeviceId = retJob.optString("trackDeviceId");
                    StoreUtils.putString(activity, "trackDeviceId", trackDeviceId);
                    trackToken = retJob.optString("trackToken");
                    // deviceSource defaults to "1" when absent.
                    source = retJob.optString("deviceSource", "1");
                    // Replaces the configured channel ids with the channelId returned by the
                    // server (empty if absent); later events and activations use this value.
                    channelIds = retJob.optString("channelId");
                    if (needReport) {
                        reportUser(result);
                    }
                    Log.d(TAG, "activate suc");
                    // The return skips the failure log below; a parse failure falls through to it.
                    return;
                } catch (Exception e) {
                    Log.d(TAG, "activate fail");
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "activate fail");
        });
    }

    /**
     * 上报服务器
     *
     * @param activeRes
     */
    public void reportUser(String activeRes) {
        // Parses the given activation result again instead of using the fields, then posts the
        // game-server user id and current channel together with the server token; only
        // JSONException is caught here.
        try {
            JSONObject retJob = new JSONObject(activeRes);
            String trackDeviceId = retJob.optString("trackDeviceId");
            retJob.optString("trackToken");
            String source = retJob.optString("deviceSource", "1");
            String channelId = retJob.optString("channelId");
            String requestURL = MARSDK.getInstance().getMARServerURL() + "/mobile/userascribetrack/reportUserAscribeTrack";
            Map<String, String> params = new HashMap<>();
            params.put("channelId", MARSDK.getInstance().getCurrChannel() + "");
            params.put("deviceSource", source);
            params.put("trackChannelId", channelId);
            params.put("trackDeviceId", trackDeviceId);
            params.put("userId", MARSDK.getInstance().getSeverUserID());
            params.put("phoneModel", Build.MODEL);

            // This call returns the response body, which is checked for emptiness and status 200;
            // the outcome is only logged.
            String result = MARHttp.postRequest(requestURL, MARSDK.getInstance().getServerToken(), params);
            if (TextUtils.isEmpty(result)) {
                Log.d("MARSDK", "server report fail");
            } else {
                JSONObject retJo = new JSONObject(result);
                int status = retJo.getInt("status");
                if (status == 200) {
                    Log.d("MARSDK", "open server report suc");
                } else {
                    Log.d("MARSDK", "open server report fail");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(SDKParams sdkParams) {
        // A null sdkParams sends a null nickname; device id and token are read at call time, so a
        // report before activation carries nulls.
        new RegisterEvent(activity).report(domain, channelIds, trackDeviceId, trackToken, sdkParams == null ? null : sdkParams.getString("nickName"));
    }

    @Override
    public void login(SDKParams sdkParams) {
        new LoginEvent(activity).report(domain, channelIds, trackDeviceId, trackToken, sdkParams == null ? null : sdkParams.getString("nickName"));
    }

    @Override
    public void buy(SDKParams sdkParams) {
    }

    @Override
    public void purchase(SDKParams params) {
        Log.d(TAG, "pay event");
        // With the switch off the event is dropped before any parameter check.
        if (!reportSwitch) {
            Log.d(TAG, "server report pay");
            return;
        }
        if (params == null) {
            Log.d(TAG, "pay event fail");
            return;
        }
        String totalFee = params.getString("price");
        String outTradeNo = params.getString("orderID");
        String productName = params.getString("productName");
        String productId = params.getString("productID");
        // price, orderID and productName are required; productID may be empty.
        if (TextUtils.isEmpty(totalFee) || TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(productName)) {
            Log.d(TAG, "pay event fail,params is null");
        } else {
            PayEvent payEvent = new PayEvent(activity);
            payEvent.report(domain, channelIds, totalFee, outTradeNo, productId, productName, trackDeviceId, trackToken);
        }
    }

    @Override
    public void createRole(SDKParams sdkParams) {

    }

    @Override
    public void enterGame(SDKParams sdkParams) {

    }

    @Override
    public void levelUp(SDKParams sdkParams) {

    }

    @Override
    public void task(SDKParams sdkParams) {

    }

    @Override
    public void customEvent(String eventName, SDKParams sdkParams) {
        // Every config entry is copied into a JSON object that is sent as a string; a null
        // sdkParams sends "{}".
        Log.d(TAG, "custom name:" + eventName);
        try {
            JSONObject job = new JSONObject();
            if (sdkParams != null) {
                Map<String, String> param = sdkParams.getConfings();
                for (String key : param.keySet()) {
                    job.put(key, param.get(key));
                }
            }
            CustomEvent customEvent = new CustomEvent(activity);
            customEvent.report(domain, trackDeviceId, channelIds, eventName, job.toString(), trackToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEvent(String s, JSONObject jsonObject) {

    }

    @Override
    public boolean isSupportMethod(String s) {
        // Reports support for any method name, including those whose bodies here are empty.
        return true;
    }
}
