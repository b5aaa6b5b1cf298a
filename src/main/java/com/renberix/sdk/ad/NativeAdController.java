/*
 * loadAd passes the filter, starts the placement timeout and hands the request to a
 * HeaderBidController. The loader calls back with the strategy list, then price requests and bid
 * options for the price round, then starts or ends each strategy. Adapters answer through the
 * TBVivaAdConnector methods. While biddingCallback is set, their load results go to the price
 * round instead of deciding the load. Each started strategy has its own channel timeout, posted
 * with the strategy as token, and failed IDs are counted against the strategy list to detect no
 * fill; status stops results from being delivered after the load has ended.
 */
package com.renberix.sdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.bidding.HeaderBidController;
import com.renberix.sdk.bidding.LoadConfig;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.report.AdapterResolver;
import com.renberix.sdk.report.PointReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Loads native ads (ad type 5) for one placement across its strategies, as VideoAdController loads
 * video: the first adapter that loads hands its ads to the listener; when every strategy has failed,
 * or the placement's load time is up, the listener gets the error. Shows, clicks and show errors of
 * the ads are recorded as points (shows also for the frequency caps). Listener calls come on the
 * main thread, after the call that caused them.
 */
public class NativeAdController extends AdControllerBase implements TBVivaAdConnector, HeaderBidController.ControllerListener {
    /**
     * Listener calls, adapter loads and all timeouts run through this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TBVivaAdRequest request;
    /**
     * IDs of strategies failed in this load; as a set, a strategy reported twice counts once
     * toward no fill.
     */
    private final Set<String> failed = new HashSet<>();
    /**
     * One Runnable instance, so removeCallbacks can cancel the placement timeout posted in loadAd.
     */
    private final Runnable loadTimeout = this::onLoadTimeout;
    private TBVivaNative.NativeAdLoadListener listener;
    private HeaderBidController strategyLoader;
    private HeaderBidController.PriceCallback biddingCallback;
    private List<TBVivaNativeData> ads;
    private String loadId = "";

    public NativeAdController(TBVivaAdRequest request) {
        this.request = request;
        strategies = new ArrayList<>();
    }

    public List<TBVivaNativeData> getNativeAdDataList() {
        return ads;
    }

    public void loadAd(TBVivaNative.NativeAdLoadListener listener) {
        // Stored before filtering so that a refused load still reaches this listener.
        this.listener = listener;
        TBVivaError refused = switch (applyFilter(request)) {
            case WindFilterKeepGoing -> null;
            case WindFilterInit -> TBVivaError.ERROR_NOT_INIT;
            case WindFilterParameter -> TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY;
            case WindFilterGdpr -> TBVivaError.ERROR_GDPR_DENIED;
            case WindFilterLoadingBreak -> TBVivaError.ERROR_AD_LOAD_FAIL_LOADING;
            case WindFilterLoadInterval -> TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL;
        };
        if (refused != null) {
            // A refusal leaves status and the previous load's state untouched.
            handler.post(() -> listener.onError(refused, request.getPlacementId()));
            return;
        }
        // Set first, so a second loadAd before this one ends is refused as WindFilterLoadingBreak.
        status = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());
        // The placement timeout comes from SdkSettings per placement and is cancelled by endLoad
        // or a delivered load.
        handler.postDelayed(loadTimeout, SdkSettings.getInstance().getIntervalMillis(request.getPlacementId()));
        failed.clear();
        strategies.clear();
        ads = null;
        // A fresh load ID is set on the request before reportLoadRequest, so the request point and
        // every later adapter point carry it.
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        reportLoadRequest(request);
        // The loader is created once and reused across loads; 5 is the native ad type.
        if (strategyLoader == null) strategyLoader = new HeaderBidController(this);
        strategyLoader.load(request, 5);
    }

    private void onLoadTimeout() {
        // Ignored once the load has ended through success, no fill or a bid error.
        if (status != AdStatus.AdStatusLoading) return;
        strategyLoader.stop();
        reportReady(request, strategies, loadId);
        endLoad(TBVivaError.ERROR_LOAD_AD_TIME_OUT);
    }

    /** The load is over without ads: the listener is told, on the main thread. */
    private void endLoad(TBVivaError error) {
        status = AdStatus.AdStatusNone;
        handler.removeCallbacks(loadTimeout);
        handler.post(() -> listener.onError(error, request.getPlacementId()));
    }

    private TBVivaAdBaseAdapter adapterOf(ADStrategy strategy) {
        String className = AdapterResolver.getAdapterClassName(strategy);
        // An empty class name from the resolver means no adapter; otherwise the cached or newly
        // created adapter for this strategy.
        return TextUtils.isEmpty(className) ? null : createAdapter(request, strategy, className, this);
    }

    private static TBVivaAdapterError error(TBVivaError e) {
        return new TBVivaAdapterError(e.getErrorCode(), e.getMessage());
    }

    private void errorPoint(String where, ADStrategy strategy, TBVivaAdapterError e) {
        PointReporter.reportError("error", where, request, strategy, e.getErrorCode(), e.getExternalErrorCode(), e.getMessage(), null);
    }

    @Override
    public void onStrategiesLoaded(List<ADStrategy> strategies, LoadConfig config) {
        // Clearing the callback ends the price round, so later adapter results decide the load;
        // the list kept here is what the no-fill check counts against.
        biddingCallback = null;
        this.strategies = strategies;
    }

    /** Loads the strategy's adapter, or takes its ad when the price round already loaded it. */
    @Override
    public void onStrategyStarted(ADStrategy strategy) {
        // Marked before anything can fail, so the strategy shows as loaded in the points even when
        // it fails.
        strategy.setLoaded(true);
        TBVivaAdBaseAdapter adapter = adapterOf(strategy);
        // No adapter, or one of the wrong kind, takes the normal failure path, with a null adapter
        // passed on.
        TBVivaAdapterError refused = adapter == null ? error(TBVivaError.ERROR_NOT_FOUND_ADAPTER) : checkAdapter(adapter, strategy);
        if (refused != null) {
            adapterDidFailToLoadAd(adapter, strategy, refused);
            return;
        }
        strategy.setSG_load_id(loadId);
        reportAdapterLoad(request, adapter, strategy, loadId);
        reportAdapterPoint("request", request, adapter, strategy, null);
        // The adapter already loaded during the price round, so its ad is taken without a second
        // load.
        if (adapter.isLoadSuccess()) {
            adapterDidLoadAdSuccessAd(adapter, strategy);
            return;
        }
        // channel_timeout is in seconds and 0 means the 15000 ms default; for example 8 gives 8000
        // ms.
        long channelTimeout = strategy.getChannel_timeout() != 0 ? strategy.getChannel_timeout() * 1000L : 15000;
        // The strategy object is the token, so removeCallbacksAndMessages(strategy) on either
        // result cancels this timeout.
        handler.postAtTime(() -> adapterDidFailToLoadAd(null, strategy, error(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT)),
                strategy, SystemClock.uptimeMillis() + channelTimeout);
        // false marks a normal load rather than a price request.
        handler.post(() -> adapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, request, strategy, false));
    }

    @Override
    public void onStrategyEnded(ADStrategy strategy) {
        // A strategy skipped by the frequency caps is handled as a failure, so it still counts
        // toward no fill.
        adapterDidFailToLoadAd(null, strategy, error(TBVivaError.ERROR_AD_LOAD_FRE_FILTER));
    }

    @Override
    public void onBidError(TBVivaError error, String placementId) {
        biddingCallback = null;
        endLoad(error);
    }

    /** A client-side bidder loads in price mode; its results go to the price callback. */
    @Override
    public void requestPrice(ADStrategy strategy, HeaderBidController.PriceCallback callback) {
        // Stays set until onStrategiesLoaded or onBidError; until then load results are routed to
        // it.
        biddingCallback = callback;
        TBVivaAdBaseAdapter adapter = adapterOf(strategy);
        if (adapter == null) {
            callback.onPriceFailure(strategy, error(TBVivaError.ERROR_NOT_FOUND_ADAPTER));
            return;
        }
        strategy.setSG_load_id(loadId);
        // true marks a price request, whose result goes to the price callback.
        handler.post(() -> adapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, request, strategy, true));
    }

    @Override
    public Map<String, String> buildBidOptions(ADStrategy strategy) {
        TBVivaAdBaseAdapter adapter = adapterOf(strategy);
        return adapter == null ? null : adapter.loadBidding(TBVivaAd.sharedAds().getActivity(), request, strategy);
    }

    @Override
    public void onBidResult(ADStrategy strategy, String result) {
        notifyBiddingResult(strategy, result);
    }

    @Override
    public void notifyBiddingResult(ADStrategy strategy, String price) {
        TBVivaAdBaseAdapter adapter = adapterOf(strategy);
        if (adapter != null) adapter.notifyBiddingResult(false, strategy, price);
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, ADStrategy strategy, String price) {
        // A price that arrives outside a price round is dropped.
        if (biddingCallback != null) biddingCallback.onPriceSuccess(strategy, price);
    }

    @Override
    public void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        // The point goes out before the price-round check, so price-round loads are counted too.
        reportAdapterPoint("request_result", request, adapter, strategy, null);
        // During a price round the loaded ad stays in the adapter and is picked up by
        // isLoadSuccess in onStrategyStarted.
        if (biddingCallback != null) return;
        handler.removeCallbacksAndMessages(strategy);
        strategy.setReady(adapter.getAdapterReadyTime());
        reportReadyAdapter(request, strategies, strategy, loadId);
        strategyLoader.stop();
        // A late success after a timeout or no fill is recorded but not delivered.
        if (status != AdStatus.AdStatusLoading) return;
        status = AdStatus.AdStatusReady;
        handler.removeCallbacks(loadTimeout);
        // The ads are read from the adapter as a native adapter, the kind checkAdapter requires
        // for ad type 5.
        ads = ((TBVivaCustomNativeAdapter) adapter).getNativeAdDataList();
        handler.post(() -> listener.onFeedAdLoad(request.getPlacementId()));
    }

    @Override
    public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error) {
        // The error point is sent for every failure, price round or not.
        errorPoint("ready", strategy, error);
        if (biddingCallback != null) {
            biddingCallback.onPriceFailure(strategy, error);
            return;
        }
        reportAdapterPoint("request_result", request, adapter, strategy, error);
        handler.removeCallbacksAndMessages(strategy);
        failed.add(strategy.getADStrategyID());
        // The loader is told of each failure before the no-fill check.
        strategyLoader.loadBackup(strategy);
        // Example: with strategies A, B and C, failures of all three make 3 of 3 and end the load
        // with no fill, if it is still loading.
        if (failed.size() == strategies.size() && status == AdStatus.AdStatusLoading) {
            reportNoFill(strategy, loadId, request, TBVivaError.ERROR_AD_NO_FILL.getErrorCode());
            endLoad(TBVivaError.ERROR_AD_NO_FILL);
        }
    }

    @Override
    public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterPoint("impression", request, adapter, strategy, null);
        // Each show records channel and placement for the frequency caps.
        FrequencyDao.getInstance().insert(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
    }

    @Override
    public void adapterDidAdClick(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterPoint("click", request, adapter, strategy, null);
    }

    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error) {
        // A show failure gives a failed request_result point and a play error point.
        reportAdapterPoint("request_result", request, adapter, strategy, error);
        errorPoint("play", strategy, error);
    }

    /**
     * No action is taken here for play end, close, reward or skip.
     */
    @Override
    public void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
    }

    @Override
    public void adapterDidCloseAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
    }

    @Override
    public void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, boolean reward) {
    }

    @Override
    public void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
    }
}
