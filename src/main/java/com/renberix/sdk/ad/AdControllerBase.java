/*
 * Subclasses gate each load with applyFilter, call reportLoadRequest once a load really starts,
 * then get and type-check one adapter per strategy with createAdapter and checkAdapter. The load
 * interval is kept per placement ID in a static map, so it spans every controller in the process.
 * The loading status and the adapter cache belong to one controller. Cached adapters live until
 * releaseBase and are re-attached on every createAdapter call. The point helpers fill
 * PointReporter events with the load ID, the success flag, the error fields and the state of each
 * tried strategy.
 */
package com.renberix.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.LoadConfig;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.report.PointReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the ad controllers share: the strategies of the current load, the admission filter, one
 * adapter per strategy, and the load and adapter points.
 */
public abstract class AdControllerBase {
    /**
     * Start time of the latest load per placement ID; being static, two controllers for one
     * placement share a single interval.
     */
    private static final Map<String, Long> lastLoadTimes = new ConcurrentHashMap<>();
    /**
     * Keyed by strategy ID, so strategies with the same ID share one adapter.
     */
    private final Map<String, TBVivaAdBaseAdapter> adapters = new ConcurrentHashMap<>();
    protected List<ADStrategy> strategies;
    protected LoadConfig loadConfig;
    protected AdInfo adInfo;
    protected AdStatus status = AdStatus.AdStatusNone;
    protected boolean autoLoad;

    /**
     * Checks run in a fixed order and the first match wins: SDK not initialised, missing placement
     * ID, GDPR denied in a GDPR region, a load already running, then the load interval. An
     * uninitialised SDK with an empty request therefore gives WindFilterInit.
     */
    protected FilterResult applyFilter(TBVivaAdRequest request) {
        if (ClientMetadata.getInstance() == null || TBVivaAd.sharedAds().getAppId() == null) {
            return FilterResult.WindFilterInit;
        }
        if (request == null || TextUtils.isEmpty(request.getPlacementId())) {
            return FilterResult.WindFilterParameter;
        }
        if (SdkSettings.getInstance().getCommonConfig().is_gdpr_region && ConsentManager.getGDPRConsentStatus() == ConsentManager.GDPR_DENIED) {
            return FilterResult.WindFilterGdpr;
        }
        if (status == AdStatus.AdStatusLoading) {
            return FilterResult.WindFilterLoadingBreak;
        }
        // Example: with an interval of 3000 ms and this placement last loaded at 10000, a request
        // at 12000 gives 2000 < 3000 and is refused, while one at 13000 goes on; no entry means
        // the placement never loaded and passes.
        Long last = lastLoadTimes.get(request.getPlacementId());
        if (last != null && System.currentTimeMillis() - last < SdkSettings.getInstance().getLoadIntervalMillis()) {
            return FilterResult.WindFilterLoadInterval;
        }
        return FilterResult.WindFilterKeepGoing;
    }

    /**
     * The strategy's adapter, created once per strategy; its channel is initialised first (also when
     * the adapter class is not bundled). Null when it cannot be created.
     */
    protected TBVivaAdBaseAdapter createAdapter(TBVivaAdRequest request, ADStrategy strategy, String className, TBVivaAdConnector connector) {
        // Channel init and reflective construction happen only when no adapter is cached for this
        // strategy ID.
        TBVivaAdBaseAdapter adapter = adapters.get(strategy.getADStrategyID());
        if (adapter == null) {
            Context context = TBVivaAd.sharedAds().getActivity();
            // The current activity is preferred as context, with the client metadata's context as
            // fallback; init runs before Class.forName, so a missing class still leaves the
            // channel initialised.
            TBVivaCustomAdapterProxy.initChannel(context != null ? context : ClientMetadata.getInstance().getContext(), strategy, null);
            try {
                // Needs a public no-argument constructor; any throwable, a failed cast included,
                // is logged and gives null with nothing cached, so the next call retries and
                // repeats the channel init.
                adapter = (TBVivaAdBaseAdapter) Class.forName(className).newInstance();
            } catch (Throwable e) {
                TBVivaLogUtil.e("adapter " + className + " not created: " + e);
                return null;
            }
            adapters.put(strategy.getADStrategyID(), adapter);
        }
        // Runs on every call, so a cached adapter is re-bound to the newest request, strategy and
        // connector.
        adapter.attach(request, strategy, connector);
        return adapter;
    }

    protected TBVivaAdBaseAdapter getAdapter(ADStrategy strategy) {
        return strategy == null ? null : adapters.get(strategy.getADStrategyID());
    }

    protected Map<String, TBVivaAdBaseAdapter> getAdapters() {
        return adapters;
    }

    /** Null when the adapter is of the kind the strategy's ad type needs. */
    protected TBVivaAdapterError checkAdapter(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        // Ad types 1, 2, 4, 5 and 7 map to the reward, splash, interstitial, native and banner
        // kinds; any other type has no kind and is refused. The adapter must not be null, as its
        // class name goes into the message.
        int adType = strategy.getAdType();
        Class<?> kind = adType == 1 ? TBVivaCustomRewardAdapter.class : adType == 2 ? TBVivaCustomSplashAdapter.class
                : adType == 4 ? TBVivaCustomInterstitialAdapter.class : adType == 5 ? TBVivaCustomNativeAdapter.class
                : adType == 7 ? TBVivaCustomBannerAdapter.class : null;
        if (kind != null && kind.isInstance(adapter)) return null;
        return new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), adapter.getClass().getName() + " cannot load ad type " + adType);
    }

    protected void reportAdapterLoad(TBVivaAdRequest request, TBVivaAdBaseAdapter adapter, ADStrategy strategy, String loadId) {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "load " + strategy.getName() + " with " + adapter.getClass().getSimpleName() + " load id " + loadId);
    }

    /** One adapter event; request_result carries the success flag and the error. */
    protected void reportAdapterPoint(String event, TBVivaAdRequest request, TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error) {
        PointReporter.report(event, request, strategy, point -> {
            PointEntityWind p = (PointEntityWind) point;
            // Only request_result gets the flag, "1" on success and "0" on failure; error code and
            // message are added to any event that carries an error.
            if ("request_result".equals(event)) p.setIs_success(error == null ? "1" : "0");
            if (error != null) {
                Map<String, String> options = new HashMap<>();
                options.put("error_code", String.valueOf(error.getErrorCode()));
                options.put("error_message", error.getMessage());
                p.setOptions(options);
            }
        });
    }

    /** The first strategy not yet loaded, or null. */
    protected ADStrategy getNextStrategy() {
        if (strategies != null) {
            // List order decides which strategy comes next; a null list or one with every strategy
            // loaded gives null.
            for (ADStrategy s : strategies) if (!s.isLoaded()) return s;
        }
        return null;
    }

    /** A load starts; its time is kept for the placement's load interval. */
    protected void reportLoadRequest(TBVivaAdRequest request) {
        // The time is stored before the point is sent, so the interval counts from the start of a
        // load, not from its end.
        lastLoadTimes.put(request.getPlacementId(), System.currentTimeMillis());
        loadPoint("request", request, null, request.getLoadId(), null);
    }

    protected void reportCachedHit(TBVivaAdRequest request) {
        loadPoint("cache_ready", request, null, request.getLoadId(), null);
    }

    /** The load timed out: which strategies had been tried. */
    protected void reportReady(TBVivaAdRequest request, List<ADStrategy> strategies, String loadId) {
        loadPoint("load_timeout", request, null, loadId, strategies);
    }

    /** One strategy is ready: which others had been tried. */
    protected void reportReadyAdapter(TBVivaAdRequest request, List<ADStrategy> strategies, ADStrategy ready, String loadId) {
        loadPoint("ready_state", request, ready, loadId, strategies);
    }

    protected void reportNoFill(ADStrategy strategy, String loadId, TBVivaAdRequest request, int errorCode) {
        // Empty external code and the fixed message no fill; the load ID ties this point to the
        // load's other points.
        PointReporter.reportError("error", "load", request, strategy, errorCode, "", "no fill",
                point -> ((PointEntityWind) point).setLoad_id(loadId));
    }

    /** Rebuilds adInfo for the listener call that follows. */
    protected void reportAdState(TBVivaAdRequest request, ADStrategy strategy) {
        adInfo = new AdInfo(request, strategy);
    }

    protected void releaseBase() {
        // Clears the list object itself, so any other holder of the same list sees it empty as
        // well.
        adapters.clear();
        if (strategies != null) strategies.clear();
    }

    private void loadPoint(String event, TBVivaAdRequest request, ADStrategy strategy, String loadId, List<ADStrategy> tried) {
        PointReporter.report(event, request, strategy, point -> {
            PointEntityWind p = (PointEntityWind) point;
            p.setLoad_id(loadId);
            if (tried != null) {
                Map<String, String> options = new HashMap<>();
                // Example: tried A, B and C with B ready, A loaded and C not gives {A=loaded,
                // B=ready, C=idle}; names are the keys, so two strategies with one name keep only
                // the last one's state.
                for (ADStrategy s : tried) options.put(s.getName(), s == strategy ? "ready" : s.isLoaded() ? "loaded" : "idle");
                p.setOptions(options);
            }
        });
    }
}
