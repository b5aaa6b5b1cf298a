/*
 * Holds the mediation SDK's process-wide state. startWithAppId records the app id and the current
 * Activity, then registers lifecycle callbacks once per Application so the weakly held Activity
 * follows creation, resumption and destruction. Consent reads and writes go through
 * ConsentManager, and a change in consent is also passed to custom adapters.
 */
package com.renberix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.network.Networking;
import com.renberix.sdk.ad.ConsentManager;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.report.AdapterPool;

import java.lang.ref.WeakReference;

/**
 * The mediation SDK's entry point and process singleton: app id, consent flags and the foreground
 * Activity.
 */
public class TBVivaAd {
    /**
     * Created eagerly, so sharedAds never returns null.
     */
    private static TBVivaAd sInstance = new TBVivaAd();
    private String appId;
    private String oaidVersion;
    /**
     * Held weakly so a destroyed Activity is not kept alive. Starts empty, so getActivity returns
     * null until an Activity is set.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Compared by identity, so calling start again with the same Application does not register the
     * callbacks twice.
     */
    private Application registeredApp;

    public static TBVivaAd sharedAds() {
        return sInstance;
    }

    /**
     * Sets up ClientMetadata and the request queue, keeps the foreground Activity, hands the Activity
     * lifecycle to AdapterPool, and fetches the config (the cached or default one stays active until
     * the answer arrives).
     */
    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
        ClientMetadata.getInstance(context);
        Networking.getRequestQueue();
        // A non-Activity context leaves the Activity unset until a lifecycle callback supplies
        // one.
        if (context instanceof Activity) {
            setActivity((Activity) context);
        }
        Application app = (Application) context.getApplicationContext();
        if (registeredApp != app) {
            registeredApp = app;
            app.registerActivityLifecycleCallbacks(AdapterPool.getInstance());
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { setActivity(a); }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { setActivity(a); }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) {
                    // Cleared only when the destroyed Activity is the current one. For example, if
                    // B is resumed over A and A is then destroyed, B stays current.
                    if (getActivity() == a) activity = new WeakReference<>(null);
                }
            });
        }
        // Runs last, after the app id and Activity are in place.
        SdkSettings.getInstance().refresh();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    public String getAppId() {
        return appId;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return ConsentManager.getInstance().isPersonalizedAdvertisingOn();
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        ConsentManager.getInstance().setPersonalizedAdvertisingOn(on);
        // Consent is stored first, and then custom adapters are told it changed.
        TBVivaCustomAdapterProxy.notifyPrivacyChanged();
    }

    public boolean canCollectPersonalInformation() {
        return ConsentManager.canCollectPersonalInfo();
    }

    public String getOaidVersion() {
        return oaidVersion;
    }
}
