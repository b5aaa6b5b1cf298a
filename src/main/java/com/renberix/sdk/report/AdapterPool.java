package com.renberix.sdk.report;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renberix.sdk.custom.TBVivaAdBaseAdapter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The adapters whose ads are being shown. They get the Activity lifecycle (created, resumed, paused,
 * destroyed), which some channels use to notice that their ad Activity went away. TBVivaAd registers
 * it with the application when the SDK starts.
 */
public class AdapterPool implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly, so every caller and the lifecycle registration share this one pool.
     */
    private static final AdapterPool instance = new AdapterPool();
    /**
     * Copy-on-write, so adapters may add or remove themselves inside a callback without breaking
     * the loop. Each loop runs on a snapshot, and duplicates are ignored.
     */
    private final Set<TBVivaAdBaseAdapter> adapters = new CopyOnWriteArraySet<>();

    public static AdapterPool getInstance() {
        return instance;
    }

    public void add(TBVivaAdBaseAdapter adapter) {
        // Null is ignored. A null entry would throw in every lifecycle loop.
        if (adapter != null) adapters.add(adapter);
    }

    public void remove(TBVivaAdBaseAdapter adapter) {
        if (adapter != null) adapters.remove(adapter);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (TBVivaAdBaseAdapter a : adapters) a.onCreate(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (TBVivaAdBaseAdapter a : adapters) a.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (TBVivaAdBaseAdapter a : adapters) a.onPause(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (TBVivaAdBaseAdapter a : adapters) a.onDestroy(activity);
    }

    /**
     * Started, stopped and save-state events are not forwarded to adapters.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
