/*
 * Stand-in for the channel's sign-in service (the channel SDK's account part, not available here).
 * An account per device (package + ANDROID_ID, guests apart), numbered as first seen; a fresh
 * session token per sign-in; answers later on the main looper. Keeps the role data it is given.
 */
package com.gamechannel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChannelAccount {

    public interface LoginCallback {
        void onLogin(boolean suc, String userId, String token, boolean isNew);
    }

    private static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final List<Map<String, String>> ROLES = new ArrayList<>();

    public static synchronized void login(Activity activity, boolean guest, LoginCallback callback) {
        String device = (guest ? "guest:" : "") + activity.getPackageName() + ":"
                + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean isNew = !ACCOUNTS.containsKey(device);
        if (isNew) ACCOUNTS.put(device, String.valueOf(10001 + ACCOUNTS.size()));
        String userId = ACCOUNTS.get(device);
        String token = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onLogin(true, userId, token, isNew));
    }

    public static void logout(Runnable done) {
        new Handler(Looper.getMainLooper()).post(done);
    }

    public static synchronized void submitRole(Map<String, String> role) {
        ROLES.add(role);
    }

    public static synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(ROLES);
    }
}
