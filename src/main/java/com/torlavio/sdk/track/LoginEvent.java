/*
 * Reports a login event for the current server user id. report reads the id from MARSDK and checks
 * it with channelId and trackDeviceId. If any is empty, delayRetry waits 2.5 s and calls report
 * again with the same arguments, so only the user id can change between attempts. The HTTP result
 * is only logged.
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录事件
 */
public class LoginEvent {

    private final String TAG="MARSDK-LoginEvent";
    /**
     * Counts retries across every call on this instance and is never reset.
     */
    private int retryTime;
    public LoginEvent(Activity activity) {

    }

    public void report(String domain,String channelId,String trackDeviceId,String trackToken,String nickName) {
        String uid = MARSDK.getInstance().getSeverUserID();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(trackDeviceId)) {
            Log.d(TAG,"login event fail,params is null");
            delayRetry( domain,channelId, trackDeviceId, trackToken,nickName);
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("accountId", uid);
            params.put("channelId", channelId);
            params.put("trackDeviceId", trackDeviceId);
            // nickName is optional and is left out of the request when empty.
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickName", nickName);
            }

            MARHttp.postRequest(domain + "/track/mobile/customevent/loginEvent", trackToken, params,new HttpListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG,"login event result:"+s);
                }

                @Override
                public void onFail() {
                    Log.d(TAG,"login event fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void delayRetry(final String domain, final String channelId, final String trackDeviceId, final String trackToken, final String nickName){
        // Starting from 0, one failed call plus two retries gives three attempts over about 5 s
        // before giving up.
        if (retryTime>=2){
            Log.d(TAG,"login event fail final");
            return;
        }
        // Each retry makes a new Handler on the calling thread's Looper, so report must first be
        // called on a thread that has one.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryTime++;
                report(domain,channelId,trackDeviceId,trackToken,nickName);
            }
        },2500);
    }



}
