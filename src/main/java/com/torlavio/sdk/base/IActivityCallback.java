/*
 * Implementers register through MARSDK.setActivityCallback after MARSDK.init, because init clears
 * every registration. Each forwarded call then reaches all callbacks in registration order on the
 * calling thread.
 */
package com.torlavio.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/** Activity lifecycle calls; MARSDK forwards all but onCreate, onBackPressed and attachBaseContext. */
public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void attachBaseContext(Context context);
}
