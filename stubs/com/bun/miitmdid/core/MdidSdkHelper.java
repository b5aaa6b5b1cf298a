/*
 * Stand-in for the device-id (OAID) SDK (com.bun.miitmdid, not available here): answers later on
 * the main looper with an OAID derived from the app's package and the device's ANDROID_ID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context ctx, boolean logOn, IIdentifierListener listener) {
        String device = ctx.getPackageName() + ":" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oaid = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, () -> oaid));
        return 0;
    }
}
