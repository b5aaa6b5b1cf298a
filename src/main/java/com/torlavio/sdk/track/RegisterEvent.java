/*
 * Reports a registration event for the current server user id and saves the account id the server
 * returns. report checks the MARSDK user id with channelId and trackDeviceId and retries through
 * delayRetry every 2.5 s while any is empty. It then posts the values. The success callback parses
 * the JSON reply and, when status is 200, stores data.accountId through StoreUtils under
 * "accountId".
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.StoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册事件
 */
public class RegisterEvent {

    private final String TAG="MARSDK-RegisterEvent";
    /**
     * Kept only as the context passed to StoreUtils when the returned account id is saved.
     */
    private final Activity activity;
    /**
     * Checked before each retry is scheduled and increased when it runs, which caps this instance
     * at two retries, or three attempts. It is never reset.
     */
    private int retryTime;
    public RegisterEvent(Activity activity) {
        this.activity=activity;
    }

    public void report(String domain,String channelId,String trackDeviceId,String trackToken,String nickName) {
        String uid = MARSDK.getInstance().getSeverUserID();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(trackDeviceId)) {
            Log.d(TAG,"register event fail,params is null");
            delayRetry( domain,channelId, trackDeviceId, trackToken,nickName);
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("accountId", uid);
            params.put("channelId", channelId);
            params.put("trackDeviceId", trackDeviceId);
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickName", nickName);
            }

            MARHttp.postRequest(domain + "/track/mobile/customevent/registerEvent", trackToken, params,new HttpListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG,"register event result:"+s);
                    // An empty body is logged as a failure even though the request itself
                    // succeeded.
                    if (TextUtils.isEmpty(s)){
                        Log.d(TAG,"register event fail");
                        return;
                    }
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // A missing or wrongly typed status, data or accountId key throws
                        // JSONException, which is caught below and only printed, so nothing is
                        // stored.
                        int status=jsonObject.getInt("status");
                        if (status==200){
                            JSONObject data=jsonObject.getJSONObject("data");
                            String accountId=data.getString("accountId");
                            StoreUtils.putString(activity,"accountId",accountId);
                            Log.d(TAG,"register event suc");
                        }else{
                            Log.d(TAG,"register event fail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail() {
                    Log.d(TAG,"register event fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delayRetry(final String domain, final String channelId, final String trackDeviceId, final String trackToken, final String nickName){
        if (retryTime>=2){
            Log.d(TAG,"register event fail final");
            return;
        }
        // A new Handler on the calling thread's Looper, so report must first run on a thread that
        // has one; the retry then runs on that same thread.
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
