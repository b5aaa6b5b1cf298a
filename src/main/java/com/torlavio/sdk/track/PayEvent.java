/*
 * Sends one payment event per report call to the server's pay-event endpoint. The arguments are
 * not checked and nothing is retried; the response or failure is only logged.
 */
package com.torlavio.sdk.track;

import android.app.Activity;

import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付事件
 */
public class PayEvent {

    private final String TAG="MARSDK-PayEvent";

    public PayEvent(Activity activity) {

    }

    public void report(String domain,String channelId, final String paymentAmount, String paymentOrderId, String productId, String productName, String trackDeviceId, String trackToken) {
        // Exceptions from building or issuing the request are printed instead of being passed to
        // the caller.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("channelId", channelId);
            // The currency is not a parameter, so every payment event carries CNY next to
            // paymentAmount.
            params.put("currencyType", "CNY");//固定 CNY
            params.put("paymentAmount", paymentAmount);
            params.put("paymentOrderId", paymentOrderId);
            params.put("productId", productId);
            params.put("productName", productName);
            params.put("trackDeviceId", trackDeviceId);

            MARHttp.postRequest(domain + "/track/mobile/customevent/payEvent", trackToken,params, new HttpListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG,"pay event result:"+s);
                }

                @Override
                public void onFail() {
                    Log.d(TAG,"pay event fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
