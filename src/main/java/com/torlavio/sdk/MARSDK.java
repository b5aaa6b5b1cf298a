/*
 * Process-wide singleton reached through getInstance. init must run first for each activity: it
 * resets every listener, callback, plugin and the token, loads the settings unless setSDKParams
 * supplied them, and builds the IAction plugins by reflection. Results come in through the on*
 * methods and go out to all registered listeners, and lifecycle calls go out to all registered
 * callbacks. Only auth results pass through the single worker thread. The token is volatile and
 * each getter reads it once, so a getter on another thread sees a whole token or none.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.torlavio.sdk.base.IActivityCallback;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.verify.UToken;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shell's hub: holds the activity, the settings, the signed-in user, the game type and
 * channel; hands results to every IMARSDKListener and lifecycle calls to every IActivityCallback;
 * creates the IAction plugins.
 */
public class MARSDK {

    private static final String TAG = "MARSDK";
    private static final MARSDK INSTANCE = new MARSDK();

    /**
     * Copy-on-write lists let a registration happen while a fan-out loop runs on another thread;
     * each loop walks a snapshot.
     */
    private final List<IMARSDKListener> listeners = new CopyOnWriteArrayList<>();
    private final List<IActivityCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<IAction> actions = new CopyOnWriteArrayList<>();
    /** onAuthResult listeners may block on HTTP: they run here, one after another. */
    private final ExecutorService authWorker = Executors.newSingleThreadExecutor(r -> {
        // One daemon thread delivers auth results in arrival order and never keeps the process
        // alive.
        Thread t = new Thread(r, "MARSDK-auth");
        t.setDaemon(true);
        return t;
    });
    private Activity context;
    private SDKParams params;
    /**
     * Written on the caller's thread and read from others, such as the auth worker.
     */
    private volatile UToken token;

    public static MARSDK getInstance() {
        return INSTANCE;
    }

    /** Settings to use instead of the settings file (must come before init). */
    public void setSDKParams(SDKParams params) {
        this.params = params;
    }

    /** Starts afresh for this activity: loads the settings file unless set, creates the plugins. */
    public void init(Activity activity) {
        context = activity;
        // Registrations from an earlier init are dropped here, so listeners and callbacks must be
        // added after init.
        listeners.clear();
        callbacks.clear();
        actions.clear();
        token = null;
        // Settings already present survive init and are not reloaded, including those loaded by an
        // earlier init.
        if (params == null) {
            // getIdentifier returns 0 when the raw resource is absent. openRawResource(0) then
            // throws Resources.NotFoundException, which the catch turns into empty settings.
            int id = activity.getResources().getIdentifier("mar_sdk_params", "raw", activity.getPackageName());
            try (InputStream in = activity.getResources().openRawResource(id)) {
                params = SDKParams.load(in);
            } catch (Exception e) {
                Log.d(TAG, "settings file unreadable: " + e);
                params = new SDKParams();
            }
        }
        String plugins = params.getString("MAR_ACTION_PLUGINS");
        // With no MAR_ACTION_PLUGINS key, no plugins are created.
        if (plugins == null) return;
        for (String name : plugins.split(",")) {
            try {
                // Each name is trimmed and needs a public (Activity) constructor and the IAction
                // type. Example: "a.B, c.D" tries a.B, then c.D. A failure is logged and skipped,
                // so one bad name does not stop the rest.
                actions.add((IAction) Class.forName(name.trim()).getConstructor(Activity.class).newInstance(activity));
            } catch (Exception e) {
                Log.d(TAG, "plugin " + name + " not created: " + e);
            }
        }
    }

    public Activity getContext() { return context; }
    public Application getApplication() { return context.getApplication(); }
    public SDKParams getSDKParams() { return params; }
    public List<IAction> getActions() { return actions; }
    /**
     * 0 before the settings exist, when the key is absent, or when the value is not a number.
     */
    public int getGameType() { return params == null ? 0 : params.getInt("MAR_GAME_TYPE", 0); }
    public int getCurrChannel() { return params == null ? 0 : params.getInt("MAR_CHANNEL", 0); }
    public String getMARServerURL() { return params == null ? null : params.getString("MAR_SERVER_URL"); }
    public String getSeverUserID() { UToken t = token; return t == null ? null : t.getUserID(); }
    public String getServerToken() { UToken t = token; return t == null ? null : t.getToken(); }
    /** The channel's user id: the signed-in token carries the channel's id, the same as the server's. */
    public String getSDKUserID() { return getSeverUserID(); }

    /**
     * Adds rather than replaces, so a listener added twice hears every result twice.
     */
    public void setSDKListener(IMARSDKListener listener) { listeners.add(listener); }
    public void setActivityCallback(IActivityCallback callback) { callbacks.add(callback); }

    /** Keeps the token first (listeners read it back), then tells the listeners on the auth worker. */
    public void onAuthResult(UToken t) {
        token = t;
        // The task captures t, not the field, so a later logout or auth result does not change
        // what this run delivers.
        authWorker.execute(() -> { for (IMARSDKListener l : listeners) l.onAuthResult(t); });
    }

    public void onLogout() {
        // Logout listeners run at once on the caller's thread, so a queued auth delivery may still
        // run after them.
        token = null;
        for (IMARSDKListener l : listeners) l.onLogout();
    }

    public void onPayResult(int code, String msg) { for (IMARSDKListener l : listeners) l.onPayResult(code, msg); }
    public void onRedeemResult(String msg) { for (IMARSDKListener l : listeners) l.onRedeemResult(msg); }
    public void onResult(int code, String msg) { for (IMARSDKListener l : listeners) l.onResult(code, msg); }

    public void onStart() { for (IActivityCallback c : callbacks) c.onStart(); }
    public void onResume() { for (IActivityCallback c : callbacks) c.onResume(); }
    public void onPause() { for (IActivityCallback c : callbacks) c.onPause(); }
    public void onStop() { for (IActivityCallback c : callbacks) c.onStop(); }
    public void onRestart() { for (IActivityCallback c : callbacks) c.onRestart(); }
    public void onDestroy() { for (IActivityCallback c : callbacks) c.onDestroy(); }
    public void onNewIntent(Intent intent) { for (IActivityCallback c : callbacks) c.onNewIntent(intent); }
    public void onConfigurationChanged(Configuration config) { for (IActivityCallback c : callbacks) c.onConfigurationChanged(config); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback c : callbacks) c.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback c : callbacks) c.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
