/*
 * Exposes static entry points that Cocos JavaScript code calls to reach the native SDK: login and
 * logout, payment, analytics events, role data, ads, vibration, gift codes and exit. Most methods
 * take a JSON string, copy its fields into SDK parameter objects, and pass them to MARPlatform or
 * the MARGgPlatform ad singleton. Results come back to JavaScript later through the callbacks in
 * MARCocosActivity, apart from showVideo and extensionSupport, which return a value directly. The
 * static initFinish flag, set by MARCocosActivity when SDK init reports back, decides whether
 * login runs now or waits for init through InitHelper. extensionSupport looks up an ExtraSupport
 * method by the name it is given and invokes it.
 */
package com.torlavio.sdk;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.util.Log;

import com.torlavio.sdk.gg.MARGgPlatform;
import com.torlavio.sdk.platform.MARExitListener;
import com.torlavio.sdk.platform.MARPlatform;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用native的实现
 */

public class CocosNative {

    private static final String TAG = "MARSDK-js2java";
    /**
     * Set to true by MARCocosActivity.onInitResult. Until then, login stores its request in
     * InitHelper instead of calling the platform.
     */
    public static boolean initFinish;

    /**
     * Expects {"name": ..., "event": {...}}. Without "event", the call reports the name alone with
     * null params. Otherwise each key of the event object is read as a string and copied into
     * SDKParams, so {"level": 3} arrives as "3".
     */
    public static void customEvent(String args)
    {
        Log.d(TAG, "call customEvent suc:"+args);

        try {
            JSONObject json = new JSONObject(args);
            String name = json.getString("name");
            if(!json.has("event"))
            {
                MARPlatform.getInstance().UmCustomEvent(name,null);
                return;
            }
            String event = json.getString("event");
            // The "event" value is read as a string and parsed again as its own JSON object.
            JSONObject eventJson = new JSONObject(event);
            Iterator<String> iterator =  eventJson.keys();
            SDKParams sdkParams = new SDKParams();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                sdkParams.put(key,eventJson.getString(key));
            }

            Log.d(TAG,"customEvent:"+sdkParams.toString());
            MARPlatform.getInstance().UmCustomEvent(name,sdkParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void exchangeGift(String code)
    {
        Log.d(TAG, "call exchangeGift suc,code:"+code);
        MARPlatform.getInstance().exchangeGift(code);
    }

    /**
     * Once the SDK exit flow reports onGameExit: if hasExit is true, JavaScript handles the exit
     * through window.exitGame(); otherwise a native confirm dialog is shown.
     */
    public static void exitGame(final boolean hasExit)
    {
        Log.d(TAG, "call exitGame suc");
        MARPlatform.getInstance().exitSDK(new MARExitListener() {
            @Override
            public void onGameExit() {
                if (hasExit) {
                    // evalString must run on the Cocos GL thread, while this listener may be
                    // called from another thread.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window.exitGame()");
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MARSDK.getInstance().getContext());
                    builder.setMessage("确定退出游戏吗？");
                    builder.setCancelable(true);
                    // A null listener makes "stay" simply dismiss the dialog.
                    builder.setNegativeButton("再玩一会", null);
                    builder.setPositiveButton("残忍退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishes the activity and then ends the whole process.
                            MARSDK.getInstance().getContext().finish();
                            System.exit(0);
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    public static void showSplash()
    {
        Log.d(TAG, "call showSplash suc");
        MARGgPlatform.getInstance().showSplash();
    }

    /**
     * Returns true only when the ad platform reports a video as available, and only then is
     * showVideo called. Returning false lets the script react at once.
     */
    public static boolean showVideo(String adId)
    {
        Log.d(TAG, "call showVideo suc");
        if(MARGgPlatform.getInstance().getVideoFlag())
        {
            MARGgPlatform.getInstance().showVideo();
            return true;
        }
        return false;
    }

    /**
     * Shows an interstitial only when its flag is set. Otherwise the call does nothing and gives
     * no result.
     */
    public static void showInters(String adId)
    {
        Log.d(TAG, "call showInters suc");
        if(MARGgPlatform.getInstance().getIntersFlag())
            MARGgPlatform.getInstance().showInters();
    }

    public static void showBigNative()
    {
        Log.d(TAG, "call showBigNative suc");
        if(MARGgPlatform.getInstance().getBigNativeFlag())
            MARGgPlatform.getInstance().showBigNative();
    }


    public static void showBanner(int pos)
    {
        Log.d(TAG, "call showBanner suc,pos:"+pos);
        MARGgPlatform.getInstance().showBanner(pos);
    }

    public static void hideBanner()
    {
        Log.d(TAG, "call hideBanner suc");
        MARGgPlatform.getInstance().hideBanner();
    }

    public static void hideBigNative()
    {
        Log.d(TAG, "call hideBigNative suc");
        MARGgPlatform.getInstance().hideBigNative();
    }

    /**
     * ms is a decimal string. A value of 0 or less returns without vibrating. A non-numeric string
     * makes parseInt throw out of this method.
     */
    public static void shock(String ms)
    {
        Log.d(TAG, "call shock suc,milliseconds:"+ms);
      int milliseconds = Integer.parseInt(ms);
      if(milliseconds <= 0)
      {
          Log.d(TAG, "milliseconds less than 0");
          return;
      }
        Vibrator vibrator = (Vibrator) MARSDK.getInstance().getContext().getSystemService(Service.
                VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.vibrate(milliseconds);
    }


    /**
     * Any key missing from the JSON falls back to a fixed default. Creation and level-up times
     * default to the current time in milliseconds. Creation time is stored as a string and
     * level-up time as a long.
     */
    public static void submitExtraData(String params)
    {
        Log.d(TAG, "call submitExtraData suc,info:"+params);
        try {
            JSONObject json = new JSONObject(params);
            UserExtraData data = new UserExtraData();
            data.setDataType(json.optInt("dataType", 1));//数值类型
            data.setRoleID(json.optString("roleID","test1212"));
            data.setRoleName(json.optString("roleName","火星人"));
            data.setRoleLevel(json.optString("roleLevel","99"));
            data.setServerID(json.optInt("serverID", 6263));
            data.setServerName(json.optString("serverName","火星一区"));
            data.setRoleCreateTime(json.optString("roleCreateTime",""+System.currentTimeMillis()));
            data.setRoleLevelUpTime(json.optLong("roleLevelUpTime",System.currentTimeMillis()));
            MARPlatform.getInstance().submitExtraData(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a result for JavaScript as {"value": ...}. For example, true becomes {"value":true},
     * and null becomes "" with no JSON.
     */
    public static String returnValue(Object value)
    {
        if (value == null)
            return "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Missing keys become "" for strings and 0 for price, because optString and optInt are used.
     * Any parse error drops the payment without a callback.
     */
    public static void pay(String args) {
        Log.d(TAG, "call pay suc,params:"+args);
        try {
            JSONObject json = new JSONObject(args);
            PayParams pp = new PayParams();
            pp.setProductId(json.optString("productId"));
            pp.setProductName(json.optString("productName"));
            pp.setProductDesc(json.optString("productDesc"));
            pp.setPrice(json.optInt("price"));

            MARPlatform.getInstance().pay(MARSDK.getInstance().getContext(), pp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPropDeliveredComplete(String info)
    {
        Log.d(TAG, "call setPropDeliveredComplete suc,order:"+info);
        MARPlatform.getInstance().setPropDeliveredComplete(info);
    }


    /**
     * If init has not finished, login is queued as the single InitHelper listener, and a later
     * early call replaces it. onInitResult runs the queued login once.
     */
    public static void login(String args) {
        Log.d(TAG, "call login scu");
        if(!initFinish)
        {
            InitHelper.setInitListener(new InitHelper.InitListener() {
                @Override
                public void onFinish() {
                    MARPlatform.getInstance().login(MARSDK.getInstance().getContext());
                }
            });

        }else
            MARPlatform.getInstance().login(MARSDK.getInstance().getContext());
    }

    public static void logout()
    {
        Log.d(TAG, "call logout suc");
        MARPlatform.getInstance().logout();
    }

    /**
     * Expects {"method": name, "params": [[arg1, arg2, ...]]}. Only the first inner array is used,
     * and each element is read as a string. The call reflects onto ExtraSupport.name(List) and
     * returns its string result, or "" when it returns null.
     */
    public static String extensionSupport(String params) {
        if (params.isEmpty()) {
            Log.w(TAG, "extensionSupport exception! params is null");
            return "";
        } else {
            Log.d(TAG, "call extensionSupport suc,methodName:" + params);

            List<String> param = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(params);
                String methodName = json.optString("method");
                if (methodName.isEmpty()) {
                    Log.w(TAG, "extensionSupport exception! method name is null");
                    return "";
                }

                // "params" must exist and hold at least one array. Otherwise an exception is
                // thrown here and the method returns "".
                JSONArray paramsTemp = json.getJSONArray("params");
                JSONArray paramTemp = paramsTemp.getJSONArray(0);

                if (paramTemp != null && paramTemp.length() > 0) {
                    for (int i = 0; i < paramTemp.length(); i++) {
                        param.add(paramTemp.getString(i));
                    }
                }

                Log.d(TAG, "extensionSupport suc, params:" + param.toString());
                ExtraSupport support = new ExtraSupport(MARSDK.getInstance().getContext());
                // Only public methods with exactly one List parameter can be found. For example,
                // {"method":"mutualPush","params":[["1"]]} calls mutualPush(["1"]).
                Method method = ExtraSupport.class.getMethod(methodName, List.class);
                String ret = (String) method.invoke(support, param);
                return ret == null ? "" : ret;

            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}
