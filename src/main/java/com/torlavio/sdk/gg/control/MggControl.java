/*
 * Singleton holding three flags that reqAdControlInfo fetches. It posts the user form and the
 * server token to the ad-control path, and on an answer whose status is 200 it copies freeFlag,
 * customSwitch and nativeSplashShake from the answer's data object. The flags are volatile because
 * the HTTP callback may write them on another thread while callers read them. Any other status, an
 * unreadable body or a failed request leaves the flags as they were.
 */
package com.torlavio.sdk.gg.control;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.platform.MARPlatform;

import org.json.JSONObject;

/** Ad-control switches the game's own server gives the signed-in user; all false until it answers. */
public class MggControl {

    private static final String TAG = "MARSDK-MggControl";
    private static final MggControl INSTANCE = new MggControl();
    private volatile boolean freeFlag;
    private volatile boolean customSwitch;
    private volatile boolean nativeSplashShake;

    public static MggControl getInstance() {
        return INSTANCE;
    }

    /** True: this user is not under ad control, so it is not asked for again. */
    public boolean getFreeFlag() {
        return freeFlag;
    }

    public boolean getCustomSwitch() {
        return customSwitch;
    }

    /** The "shake" hint on the native splash. */
    public boolean getNativeSplashShake() {
        return nativeSplashShake;
    }

    public void reqAdControlInfo() {
        MARSDK sdk = MARSDK.getInstance();
        // The token is read now, so it is null when no onAuthResult has run.
        MARHttp.postRequest(sdk.getMARServerURL() + "/mobile/adcontrol/info", sdk.getServerToken(), MARPlatform.userForm(null, null), new HttpListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // optInt gives 0 when status is missing, so that also counts as refused.
                    if (answer.optInt("status") != 200) {
                        Log.d(TAG, "ad control refused: " + result);
                        return;
                    }
                    // A missing data object throws here and lands in the catch with the flags
                    // unchanged.
                    JSONObject data = answer.getJSONObject("data");
                    // optBoolean gives false for a missing key, so a flag left out of data is
                    // reset to false rather than kept.
                    freeFlag = data.optBoolean("freeFlag");
                    customSwitch = data.optBoolean("customSwitch");
                    nativeSplashShake = data.optBoolean("nativeSplashShake");
                    Log.d(TAG, "ad control: " + data);
                } catch (Exception e) {
                    Log.d(TAG, "ad control answer unreadable: " + result);
                }
            }

            @Override
            public void onFail() {
                Log.d(TAG, "ad control request failed");
            }
        });
    }
}
