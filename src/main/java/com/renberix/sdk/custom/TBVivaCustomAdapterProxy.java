package com.renberix.sdk.custom;

import android.content.Context;
import android.text.TextUtils;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.report.AdapterResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One per channel: initialises the channel's ad network SDK. The instances are kept by class name
 * (AdapterResolver.getAdapterInitClassName) and initialised once; loads that come while an init
 * runs wait for its result.
 */
public abstract class TBVivaCustomAdapterProxy {
    /** Told when the channel is ready (error null) or its init failed. */
    public interface InitListener {
        void onInitFinished(TBVivaAdapterError error);
    }

    /**
     * Keyed by proxy class name; guarded, like initialized and waiting, by the class lock.
     */
    private static final Map<String, TBVivaCustomAdapterProxy> proxies = new HashMap<>();
    private boolean initialized;
    /**
     * Non-null only while an init runs; holds the listeners to tell when it ends.
     */
    private List<InitListener> waiting;

    public abstract void initializeADN(Context context, Map<String, Object> initExtras);

    public abstract String getNetworkSdkVersion();

    public abstract int getAdapterSdkVersion();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract void notifyPrivacyStatusChange();

    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        return null;
    }

    public void callInitSuccess() {
        finishInit(true, null);
    }

    public void callInitFail(int code, String msg) {
        finishInit(false, new TBVivaAdapterError(code, "channel init failed: " + msg));
    }

    /**
     * On failure initialized stays false and waiting is cleared, so the next initChannel starts
     * the init again.
     */
    private void finishInit(boolean ok, TBVivaAdapterError error) {
        List<InitListener> listeners;
        synchronized (TBVivaCustomAdapterProxy.class) {
            initialized = ok;
            listeners = waiting;
            waiting = null;
        }
        // Listeners run outside the lock, on the thread that ended the init. A second call finds
        // no listeners.
        if (listeners != null) {
            for (InitListener l : listeners) l.onInitFinished(error);
        }
    }

    /**
     * The proxy of the strategy's channel, created and initialised the first time; the listener
     * (may be null) hears when the channel is ready. A channel without a proxy class counts as
     * ready with a null proxy.
     */
    public static TBVivaCustomAdapterProxy initChannel(Context context, ADStrategy strategy, InitListener listener) {
        String className = AdapterResolver.getAdapterInitClassName(strategy);
        TBVivaCustomAdapterProxy proxy = null;
        boolean start = false;
        synchronized (TBVivaCustomAdapterProxy.class) {
            // An empty class name means no proxy: the channel counts as ready.
            if (!TextUtils.isEmpty(className)) {
                proxy = proxies.get(className);
                if (proxy == null) {
                    try {
                        // Needs a public no-arg constructor. A class that fails to load is not
                        // stored, so it is tried again next time.
                        proxy = (TBVivaCustomAdapterProxy) Class.forName(className).newInstance();
                        proxies.put(className, proxy);
                    } catch (Throwable e) {
                        TBVivaLogUtil.e("channel proxy " + className + " not found: " + e);
                    }
                }
            }
            if (proxy != null && !proxy.initialized) {
                // Only the first caller while not initialised starts the init; later ones just
                // join the waiting list.
                start = proxy.waiting == null;
                // The list exists before initializeADN runs, so a success or failure reported
                // inside that call still reaches the listeners.
                if (start) proxy.waiting = new ArrayList<>();
                if (listener != null) proxy.waiting.add(listener);
                // A listener that was queued hears later, through finishInit.
                listener = null;
            }
        }
        // Reached only when there is no proxy or it is already initialised.
        if (listener != null) listener.onInitFinished(null);
        if (start) {
            Map<String, Object> initExtras = new HashMap<>();
            initExtras.put("appId", strategy.getAppId());
            // Null when the source has no apiKey option; getOptions() must not be null.
            initExtras.put("apiKey", strategy.getOptions().get("apiKey"));
            try {
                // Run outside the lock. A throw is reported as an init failure with code -1, which
                // tells every waiting listener.
                proxy.initializeADN(context, initExtras);
            } catch (Throwable e) {
                proxy.callInitFail(-1, e.getMessage());
            }
        }
        return proxy;
    }

    /** Tells every initialised channel that the privacy settings changed. */
    public static void notifyPrivacyChanged() {
        // Copied under the lock, then told outside it, so channel code never runs while the lock
        // is held.
        List<TBVivaCustomAdapterProxy> ready = new ArrayList<>();
        synchronized (TBVivaCustomAdapterProxy.class) {
            for (TBVivaCustomAdapterProxy p : proxies.values()) if (p.initialized) ready.add(p);
        }
        for (TBVivaCustomAdapterProxy p : ready) p.notifyPrivacyStatusChange();
    }
}
