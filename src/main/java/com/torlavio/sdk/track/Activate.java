/*
 * Performs device activation against a tracking server. activate checks its arguments, and getOAId
 * asks the identifier SDK for an OAID. Its callback hands the id to track, which gathers device
 * fields, signs the channel ids and app key, and posts everything. The outcomes of track are
 * reported to the listener, with true and the response's data string only when the server answers
 * with status 200.
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.Des3Util;
import com.torlavio.sdk.utils.PassWordCreate;
import com.torlavio.sdk.utils.StoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activate {

    /**
     * May hold several comma-separated ids; the first one yields gameAppId.
     */
    private final String channelId;
    private final String appKey;
    private final String domain;

    private final String TAG = "MARSDK-Activate";

    public Activate(String channelId, String appKey, String domain) {
        this.channelId = channelId;
        this.appKey = appKey;
        this.domain = domain;
    }

    public void activate(Activity activity, ActivateListener listener) {
        // A null argument is only logged, and no result is delivered.
        if (activity == null || listener == null) {
            Log.d(TAG, "activate fail, activity or listener is null");
        } else {
            getOAId(activity, listener);
        }
    }

    /**
     * 获取 oaid
     *
     * @param activity
     * @param listener
     */
    private void getOAId(Activity activity, ActivateListener listener) {
        // The OAID lookup answers through a callback, and track runs from it whether or not the
        // device supports OAID.
        MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // Stays empty when OAID is unsupported, and the empty value is still posted; only
                // a supported id is persisted.
                String oaid = "";
                if (isSupport) {
                    oaid = idSupplier.getOAID();
                    StoreUtils.putString(activity, "oaid", oaid);
                    Log.d(TAG, "init suc device oa id:" + oaid);
                }
                track(activity, oaid, listener);
            }
        });
    }

    /**
     * 进行激活
     *
     * @param activity
     */
    private void track(Activity activity, String oaid, ActivateListener listener) {
        // Missing credentials fail before any device data is read or any request is made.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appKey)) {
            listener.onActivateResult(false, null);
            Log.d(TAG, "params is null");
            return;
        }
        try {
            String imei = DeviceInfo.getImei(activity);
            String androidId = DeviceInfo.getAndroidId(activity);
            String mac = DeviceInfo.getMacAddress(activity);
            String phoneModel = DeviceInfo.getDeviceModel();
            String ua = DeviceInfo.getUserAgent(activity);
            Map<String, String> postData = new HashMap<>();
            //一个APP对应多个渠道号时激活渠道号采用,拼接的方法：id1,id2,这种形式
            String gameAppId = this.channelId.split(",")[0].substring(0, 4);
            // gameAppId is the first four characters of the first comma-separated id, e.g.
            // "10234567,10239999" gives "1023"; a first id shorter than four characters throws and
            // is reported as "activate exception".
            postData.put("androidid", androidId);
            postData.put("channelIds", channelId);
            postData.put("gameAppId", gameAppId);
            postData.put("mac", mac);
            postData.put("userAgent", ua);
            postData.put("oaid", oaid);
            postData.put("osType", "1");
            postData.put("phoneModel", phoneModel);
            // imei is optional and left out of the post when null or empty.
            if (imei != null && !TextUtils.isEmpty(imei)) {
                postData.put("imei", imei);
            }
            // The sign covers only channelIds, osType and appKey, not the device fields; appKey is
            // sent only inside the encrypted sign.
            JSONObject signJson = new JSONObject();
            signJson.put("channelIds", channelId);
            signJson.put("osType", 1);
            signJson.put("appKey", appKey);
            String sign = getSign(signJson.toString());
            postData.put("sign", sign);
            String url = domain + "/track/mobile/activateMulti";
            MARHttp.postRequest(url, postData, new HttpListener() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "http thread2:" + Thread.currentThread().getName());
                    Log.d(TAG, "track init result:" + result);
                    if (TextUtils.isEmpty(result)) {
                        Log.d(TAG, "init fail,result is null");
                        listener.onActivateResult(false, "result is null");
                        return;
                    }
                    try {
                        JSONObject retJob = new JSONObject(result);
                        // getInt and getString throw when status or data is missing or mistyped,
                        // which lands in the catch below as a failure.
                        int status = retJob.getInt("status");
                        if (status == 200) {
                            listener.onActivateResult(true, retJob.getString("data"));
                        } else {
                            listener.onActivateResult(false, "other error");
                            Log.d(TAG, "init fail");
                        }
                    } catch (Exception e) {
                        listener.onActivateResult(false, "activate exception");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail() {
                    Log.d(TAG, "track init fail");
                    listener.onActivateResult(false, "request fail");
                }
            });
        } catch (Exception e) {
            listener.onActivateResult(false, "activate exception");
            e.printStackTrace();
        }
    }

    /**
     * A new key is created per call with length argument 24 and placed in front of the ciphertext
     * of plain encrypted with it.
     */
    private String getSign(String plain) {
        PassWordCreate strUtil = new PassWordCreate();
        String key = strUtil.createPassWord(24);
        return key + Des3Util.encrypt(plain, key);
    }
}
