/*
 * The two static entry points look up an address in the SDK settings and, when one is set, open
 * this activity with it as an extra; onCreate fills the screen with a WebView that loads it.
 */
package com.torlavio.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;

/** Shows the privacy policy or the user agreement at the address the settings name. */
public class MARProtocolActivity extends Activity {

    private static final String EXTRA_URL = "url";

    public static void showProtocol(Activity activity) {
        show(activity, "MAR_PRIVACY_URL");
    }

    public static void showUserAgreement(Activity activity) {
        show(activity, "MAR_AGREEMENT_URL");
    }

    private static void show(Activity activity, String key) {
        SDKParams params = MARSDK.getInstance().getSDKParams();
        String url = params == null ? null : params.getString(key);
        // No settings, or no value for the key, means nothing opens and nothing is reported.
        if (url == null) return;
        // Started on the UI thread so the entry points can be called from any thread.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, MARProtocolActivity.class).putExtra(EXTRA_URL, url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
