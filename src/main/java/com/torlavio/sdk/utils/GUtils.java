/*
 * Two package-manager lookups, each catching any exception, including a package name the manager
 * does not know.
 */
package com.torlavio.sdk.utils;

import android.content.Context;

/** The app's label and version, "" when unreadable. */
public class GUtils {
    public static String getAppName(Context ctx) {
        try {
            // String.valueOf turns the label CharSequence into a String.
            return String.valueOf(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            // A package may declare no versionName, which is null here and mapped to "".
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }
}
