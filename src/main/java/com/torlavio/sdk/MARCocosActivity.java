/*
 * Base Activity for the Cocos game, which starts the platform SDK in onCreate and forwards each
 * lifecycle event to MARSDK. SDK callbacks for init, login, logout, payment, video results and
 * gift redemption are turned into JSON and passed to window.* JavaScript functions on the GL
 * thread. onInitResult sets CocosNative.initFinish and runs any login that was queued in
 * InitHelper before init finished. After a login, it may also start the ad control request or fall
 * back to visitor login, depending on the game type.
 */
package com.torlavio.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.platform.MARInitListener;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.verify.UToken;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cocos项目的Activity需要继承于MARCocosActivity
 * 由该类统一接管各个平台SDK的回调处理
 */

public class MARCocosActivity extends Cocos2dxActivity {
	
	private final String TAG = "MARSDK-cocos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSDK();
	}
	
	private void initSDK(){
		//初始化平台SDK，回调在initListener中处理
		MARPlatform.getInstance().init(this, new MARInitListener() {
			@Override
			public void onLogout() {
				Log.d(TAG,"sdk call logout");
				callBack2JS("window.onLogout",null);
			}
			
			@Override
			public void onLoginResult(int result, UToken token) {
				Log.d(TAG,"sdk login result code:"+result);
				try {
					JSONObject json = new JSONObject();
					json.put("loginSuc", token.isSuc());
					json.put("userId", token.isSuc()? token.getUserID():"");
					json.put("token", token.isSuc()? token.getToken():"");
					callBack2JS("window.loginResult",json);
				} catch (JSONException e) {
					e.printStackTrace();
					// If JSON building fails, window.loginResult() is still called, with no
					// argument.
					callBack2JS("window.loginResult",null);
				}
				// Ad control info is requested only after a successful login, for game type 1 or
				// 3, and only when the free flag is not set.
				if(result == MARPlatform.LOGIN_SUCCESS
						&& (MARSDK.getInstance().getGameType() == 1 || MARSDK.getInstance().getGameType() == 3)
						&& !MggControl.getInstance().getFreeFlag())
				{
					MggControl.getInstance().reqAdControlInfo();
				}

				if(result == MARPlatform.LOGIN_FAIL && MARSDK.getInstance().getGameType() == 1){
					MARPlatform.getInstance().visitorLogin();
				}
			}

			@Override
			public void onResult(int result, String info) {
				// Only result code 100 is forwarded, as a video result. info "1" means success and
				// any other text means failure. Other codes are ignored.
				if (result == 100) {
					boolean flag = false;
					if(info.equals("1"))
						flag = true;
					final JSONObject json = new JSONObject();
					try {
						json.put("videoSuc",flag);
						callBack2JS("window.videoResult",json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPayResult(int result, final String info) {
				Log.d(TAG,"sdk pay result code:"+result +" , msg:"+info);
				try {
					// info must be JSON with payResult, orderId and productId. A payResult of 0
					// maps to paySuc true. A missing key throws, so window.payResult is not
					// called.
					JSONObject json = new JSONObject(info);
					JSONObject jsonResult = new JSONObject();
					jsonResult.put("paySuc", json.getInt("payResult")==0);
					jsonResult.put("orderId", json.getString("orderId"));
					jsonResult.put("productId", json.getString("productId"));
					callBack2JS("window.payResult",jsonResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSwitchAccount(UToken token) {
				//切换渠道账号回调
			}

			@Override
			public void onRedeemResult(String result) {
				//礼包兑换回调
				Log.d(TAG,"sdk call back git change");
				try {
					// The redeem result is passed to JavaScript unchanged, as long as it parses as
					// JSON.
					final JSONObject json = new JSONObject(result);
					callBack2JS("window.giftResult",json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInitResult(int result, String msg) {
				Log.d(TAG,"sdk init result code:"+result +", msg:"+msg);
				// The queued login runs only on the first init result. Later results just keep
				// initFinish true.
				if(!CocosNative.initFinish && InitHelper.initListener != null)
					InitHelper.initListener.onFinish();
				CocosNative.initFinish = true;
			}
		});
	}

	/**
	 * js回调
	 * @param callName 回调名称
	 * @param params 回调参数
     */
	private void callBack2JS(final String callName, final JSONObject params) {

		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (params == null) {
					Cocos2dxJavascriptJavaBridge.evalString(callName+"()");
				}else {
					String jsMethod = String.format(callName+"(%s)", params);
					Log.d(TAG, "js method and param:" + jsMethod);
					Cocos2dxJavascriptJavaBridge.evalString(jsMethod);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MARSDK.getInstance().onConfigurationChanged(newConfig);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		MARSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// MARSDK is notified before the Activity tears down here, and the same MARSDK-first order
		// is used in onNewIntent, onRestart and onStop. The start, resume and pause hooks call
		// super first.
		MARSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MARSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MARSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MARSDK.getInstance().onPause();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MARSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MARSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		MARSDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		MARSDK.getInstance().onStop();
		super.onStop();
	}

}
