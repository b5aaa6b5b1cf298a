/*
 * Loads one banner placement through a chain of ad-network adapters, reports tracking points along
 * the way and can refresh the banner on a timer. loadAd sets the status to Loading, arms an
 * overall timeout, clears per-load state and hands the request to a HeaderBidController. That
 * controller calls back with the strategy list, price requests and the start or end of each
 * strategy, and initAndLoad turns each started strategy into an adapter load with its own channel
 * timer. Adapter outcomes come back through the TBVivaAdConnector methods: the first success moves
 * the status to Ready, and failures from every strategy end the load as no-fill. A single
 * main-looper Handler runs the three timers and all listener calls; destroy cancels them and
 * releases every adapter.
 */
package com.renberix.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.bidding.HeaderBidController;
import com.renberix.sdk.bidding.LoadConfig;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.report.AdapterPool;
import com.renberix.sdk.report.AdapterResolver;
import com.renberix.sdk.report.PointReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BannerAdController extends AdControllerBase implements TBVivaAdConnector {
    /**
     * Message codes for this controller's private handler; they only need to differ from each
     * other.
     */
    private final int loadTimeoutWhat = 1000;
    private final int channelTimeoutWhat = 2000;
    private final int refreshWhat = 3000;
    private AdListener listener;

    /**
     * Gates refresh: a refresh tick runs only when isCanRefresh is true, and checkVisibleStart is
     * called after the first non-refresh load succeeds.
     */
    private VisibilityCallback visibilityCallback;
    // 渠道默认加载超时时间
    private long defaultChannelTimeout = 15000;
    /**
     * Built on the main looper, so listener callbacks and posted adapter loads all run on the UI
     * thread in posting order; removeMessages with a strategy matches that exact object.
     */
    private Handler handler;

    private TBVivaAdRequest request;
    private Activity activity;
    private String placementId;
    // 加载ID
    private String loadId = "";
    /**
     * Created on the first load and reused for every later load and refresh of this controller.
     */
    private HeaderBidController headerBidController;
    // 不可刷新时挂起的刷新，可见后再执行
    private boolean refreshPending = false;
    /**
     * Refresh period in ms, or -1 when auto refresh is off; derived from loadConfig.priority in
     * onStrategiesLoaded and read by isRefreshEnabled and refreshAd.
     */
    private long refreshIntervalMs = -1;
    /**
     * Strategies that reached Ready in the current load, keyed by strategy ID; isReady only
     * considers strategies found here.
     */
    private Map<String, ADStrategy> readyStrategies = new HashMap<>();
    /**
     * Non-null while a bidding price request is in flight; while set, adapter load failures go to
     * it instead of the no-fill count and adapter load successes are not treated as a banner load.
     */
    private HeaderBidController.PriceCallback priceCallback;
    /**
     * Failures of the current load keyed by "name-placementId"; a strategy that fails twice is
     * counted once, and the load ends as no-fill when the key count equals the strategy count.
     */
    private Map<String, TBVivaAdapterError> failedErrors = new HashMap<>();

    /**
     * Every method here is invoked through handler.post, so on the main thread; the refresh
     * variants are chosen when the request is flagged as a refresh request.
     */
    public interface AdListener {
        void onAdAutoRefreshed(AdInfo adInfo, View view);

        void onAdAutoRefreshFail(TBVivaError errCode, String placementId);

        void onAdLoadSuccess(View adInfo, String placementId);

        void onAdLoadError(TBVivaError errCode, String placementId);

        void onAdShown(AdInfo adInfo);

        void onAdClicked(AdInfo adInfo);

        void onAdClosed(AdInfo adInfo);
    }

    public interface VisibilityCallback {
        boolean isCanRefresh();

        void checkVisibleStart();
    }

    /**
     * Starts with an empty strategy list so that loadAd's clear and the loops in resetState,
     * isReady and destroy work before any strategies are loaded.
     */
    public BannerAdController(Activity activity, TBVivaAdRequest request, AdListener listener, VisibilityCallback callback) {
        strategies = new ArrayList<>();
        this.activity = activity;
        this.listener = listener;
        this.visibilityCallback = callback;
        this.request = request;
        this.placementId = request.getPlacementId();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case loadTimeoutWhat:
                        // A timeout that arrives after the load already became Ready or was reset
                        // finds another status and is ignored.
                        if (status == AdStatus.AdStatusLoading) {
                            TBVivaLogUtil.e("loadAd Timeout load id " + loadId);

                            // Before failing, one more strategy from getNextStrategy is tried; if
                            // none comes back, the timeout error is reported at once.
                            ADStrategy sgAdStrategy = getNextStrategy();
                            // initAndLoad returns true only when a bidding adapter that had
                            // already loaded is reused and reports success at once. A false result
                            // means the fallback failed or started an async load, and both cases
                            // go on to the timeout error below, unless the failure was the last
                            // one and has already ended the load with no-fill.
                            if (sgAdStrategy == null || (!initAndLoad(sgAdStrategy) && status == AdStatus.AdStatusLoading)) {
                                // A null strategy makes reportLoadError fall back to this
                                // controller's loadId.
                                reportLoadError(null, "ready", TBVivaError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "", TBVivaError.ERROR_LOAD_AD_TIME_OUT.getMessage());

                                if (headerBidController != null) {
                                    // Stopping bidding keeps further strategies from starting
                                    // after the load has been given up.
                                    headerBidController.stop();
                                }
                                reportReady(BannerAdController.this.request, strategies, loadId);
                                // Resetting before notifying moves the status away from Loading,
                                // so late adapter successes for this load are dropped by
                                // adapterDidLoadAdSuccessAd.
                                resetState();

                                notifyLoadError(TBVivaError.ERROR_LOAD_AD_TIME_OUT);
                            }
                        }
                        break;
                    case channelTimeoutWhat: {
                        try {
                            Object obj = msg.obj;
                            // msg.obj is the strategy queued by loadInnerAdWithTimeout; an expired
                            // channel is treated as an ordinary adapter failure, so it counts
                            // toward no-fill and triggers loadBackup.
                            if (obj instanceof ADStrategy) {
                                ADStrategy adStrategy = (ADStrategy) obj;
                                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, adStrategy, error);
                            }
                        } catch (Throwable throwable) {
                            // Any exception is caught and logged, so a failing strategy cannot
                            // throw out of the handler.
                            TBVivaLogUtil.e("loadAd strategy name" + throwable.getMessage());
                        }
                        break;
                    }
                    case refreshWhat:
                        //处理重复请求逻辑
                        TBVivaLogUtil.d("------------mRefreshTask--------" + System.currentTimeMillis());
                        // If refresh is not allowed now, the tick only sets refreshPending, and
                        // onVisibilityChanged runs the refresh once the view becomes visible;
                        // refreshAd then schedules the next tick.
                        if (visibilityCallback != null && visibilityCallback.isCanRefresh()) {
                            refreshAd();
                        } else {
                            refreshPending = true;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Removes the overall load timeout so it cannot report a second error for the same load, then
     * calls the listener on the main thread, routing refresh requests to onAdAutoRefreshFail.
     */
    private void notifyLoadError(final TBVivaError error) {
        if (handler != null) {
            handler.removeMessages(loadTimeoutWhat);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (request != null && request.isRefreshRequest()) {
                            listener.onAdAutoRefreshFail(error, placementId);
                        } else {
                            listener.onAdLoadError(error, placementId);
                        }
                    }
                }
            });
        }

    }

    /**
     * 开始设置渠道超时时间
     */
    private void loadInnerAdWithTimeout(final ADStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        // Cancels an earlier timer for the same strategy object so that loading it again does not
        // leave two timers running.
        handler.removeMessages(channelTimeoutWhat, strategy);
        Message message = Message.obtain(handler, channelTimeoutWhat, strategy);
        // channel_timeout is in seconds, so 5 gives 5000 ms; 0 falls back to
        // defaultChannelTimeout, 15000 ms.
        if (strategy.getChannel_timeout() != 0) {
            handler.sendMessageDelayed(message, strategy.getChannel_timeout() * 1000L);
        } else {
            handler.sendMessageDelayed(message, defaultChannelTimeout);
        }

        // The adapter is put in AdapterPool before loading; destroy and the duplicate-success path
        // remove it again.
        AdapterPool.getInstance().add(adapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The last argument is false here, while loadBiddingPrice passes true for
                // price-only loads.
                adapter.loadInnerAd(activity, null, request, strategy, false);
            }
        });
    }

    /**
     * Sends an "error" point; the load_id is the strategy's own SG_load_id when it has one, and
     * otherwise this controller's loadId, as on the load timeout path, which passes a null
     * strategy.
     */
    private void reportLoadError(final ADStrategy strategy, final String where, final int errorCode, final String thirdError, final String message) {
        PointReporter.reportError("error", where, request, strategy, errorCode, thirdError, message, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    if (strategy == null || TextUtils.isEmpty(strategy.getSG_load_id())) {
                        wind.setLoad_id(loadId);
                    } else {
                        wind.setLoad_id(strategy.getSG_load_id());
                    }
                }
            }
        });
    }

    /**
     * Sends a "load" point stamped with this load's ID, the loadConfig fields when present, and
     * flags that are "1" for a non-adult user and for personalized advertising switched off.
     */
    private void reportLoadStart(final ADStrategy strategy) {
        PointReporter.report("load", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    wind.setLoad_id(loadId);
                    wind.setIs_out_sdk("1");
                    if (loadConfig != null) {
                        wind.setLoad_model(String.valueOf(loadConfig.maxShows));
                        wind.setConcurrent_count(String.valueOf(loadConfig.channelId));
                    }
                    Map<String, String> opsMap = new HashMap<>();

                    if (ConsentManager.getInstance().isAdult()) {
                        opsMap.put("is_minor", "0");
                    } else {
                        opsMap.put("is_minor", "1");
                    }
                    if (ConsentManager.getInstance().isPersonalizedAdvertisingOn()) {
                        opsMap.put("is_unpersonalized", "0");
                    } else {
                        opsMap.put("is_unpersonalized", "1");
                    }

                    wind.setOptions(opsMap);
                }
            }
        });
    }

    private void internalLoadAd(TBVivaAdRequest request) {
        // A fresh UUID for every load or refresh; stamping it on the request and on each strategy
        // lets points and adapter callbacks be matched to this attempt.
        loadId = UUID.randomUUID().toString();
        this.request = request;
        this.request.setLoadId(loadId);

        TBVivaLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);

        reportLoadRequest(request);
        int adType = request.getAdType();
        if (headerBidController == null) {
            // The listener is the bridge through which the bidding controller drives this class:
            // it supplies strategies, asks for prices and bid options, and starts or ends
            // strategies.
            headerBidController = new HeaderBidController(new HeaderBidController.ControllerListener() {

                @Override
                public void onStrategiesLoaded(List<ADStrategy> list, LoadConfig config) {
                    // A new strategy list drops any outstanding price request, so adapter results
                    // are again handled as banner loads.
                    if (priceCallback != null) {
                        priceCallback = null;
                    }
                    strategies = list;
                    loadConfig = config;
                    // Negative priority turns refresh off and cancels the pending tick.
                    if (loadConfig.priority < 0) {
                        refreshIntervalMs = -1;
                        handler.removeMessages(refreshWhat);
                    } else if (loadConfig.priority > 30) {
                        // The tick is rescheduled only when refresh was already active with
                        // another period, e.g. 45000 ms changing to priority 60 gives a tick in
                        // 60000 ms; when refresh was off, the first tick is scheduled after the
                        // first successful load.
                        if (refreshIntervalMs != -1 && refreshIntervalMs != loadConfig.priority * 1000L) {
                            handler.removeMessages(refreshWhat);
                            handler.sendEmptyMessageDelayed(refreshWhat, loadConfig.priority * 1000L);
                        }
                        refreshIntervalMs = loadConfig.priority * 1000L;
                    } else {
                        // Priority 0 to 30 uses a fixed 30000 ms period, and an already scheduled
                        // tick keeps its old timing.
                        refreshIntervalMs = 30000;
                    }
                }

                @Override
                public void requestPrice(ADStrategy strategy, HeaderBidController.PriceCallback callback) {
                    // Storing the callback before starting the price load routes that adapter's
                    // success and failure to it.
                    priceCallback = callback;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void onBidResult(final ADStrategy strategy, final String price) {
                    BannerAdController.this.notifyBiddingResult(strategy, price);
                }

                @Override
                public void onBidError(TBVivaError error, final String placementId) {
                    if (priceCallback != null) {
                        priceCallback = null;
                    }
                    // Bidding failed as a whole: the status is reset and the error goes straight
                    // to the listener.
                    resetState();
                    notifyLoadError(error);
                }

                @Override
                public void onStrategyStarted(ADStrategy strategy) {
                    TBVivaLogUtil.i(TBVivaLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    // The result of initAndLoad is not used here; success or failure arrives
                    // through the adapter callbacks.
                    initAndLoad(strategy);
                }

                @Override
                public void onStrategyEnded(ADStrategy strategy) {
                    // A strategy removed by the frequency filter is recorded as a failure, so
                    // no-fill detection still sees every strategy resolved.
                    TBVivaError tbVivaError = TBVivaError.ERROR_AD_LOAD_FRE_FILTER;
                    adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(tbVivaError.getErrorCode(), tbVivaError.getMessage()));
                }

                @Override
                public Map<String, String> buildBidOptions(ADStrategy strategy) {
                    return requestBidToken(strategy);
                }
            });
        }

        headerBidController.load(this.request, adType);
    }

    /**
     * Builds a JSON list with one single-entry object per failed key, e.g. two failures give two
     * objects; with no failures it serializes an empty list.
     */
    private String buildFailureJson() {
        List<Map<String, String>> failedList = new ArrayList<>();
        for (String key : failedErrors.keySet()) {
            Map<String, String> map = new HashMap<>();
            map.put(key, failedErrors.get(key).toString());
            failedList.add(map);
        }
        return JSONSerializer.Serialize(failedList);
    }

    /******************************for header bidding********************************************/
    // for bid load
    public Map<String, String> requestBidToken(ADStrategy strategy) {
        // Creates the adapter for the strategy, stamps the current loadId on request and strategy,
        // and returns the adapter's bidding options; it returns null when no adapter class is
        // found, no adapter is created or anything throws.
        try {
            TBVivaLogUtil.i("adapterLoadBidToken: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);
            if (!TextUtils.isEmpty(className)) {
                TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, this);
                if (adapter != null) {
                    request.setLoadId(loadId);
                    strategy.setSG_load_id(loadId);
                    return adapter.loadBidding(activity, request, strategy);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }


    /**
     * Only WindFilterKeepGoing starts a load; each other named result reports its own error
     * through notifyLoadError, and an unlisted result returns with no callback at all.
     */
    public void handleFilterResult(TBVivaAdRequest request) {
        FilterResult filterResult = applyFilter(request);
        switch (filterResult) {
            case WindFilterKeepGoing:
                TBVivaLogUtil.i("WindFilterKeepGoing");
                this.loadAd(request);
                return;
            case WindFilterInit:
                TBVivaLogUtil.e("WindFilterInit");
                notifyLoadError(TBVivaError.ERROR_NOT_INIT);
                return;
            case WindFilterParameter:
                TBVivaLogUtil.e("WindFilterParameter");
                notifyLoadError(TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY);
                return;
            case WindFilterGdpr:
                TBVivaLogUtil.e("WindFilterGdpr");
                notifyLoadError(TBVivaError.ERROR_GDPR_DENIED);
                return;
            case WindFilterLoadingBreak:
                TBVivaLogUtil.e("WindFilterLoadingBreak");
                notifyLoadError(TBVivaError.ERROR_AD_LOAD_FAIL_LOADING);
                return;
            case WindFilterLoadInterval:
                TBVivaLogUtil.e("WindFilterLoadInterval");
                notifyLoadError(TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL);
                return;
            default:
                return;
        }
    }


    // 通知渠道适配器竞价结果
    @Override
    public void notifyBiddingResult(final ADStrategy strategy, String price) {
        // Creates the strategy's adapter and passes the price on; a missing adapter class ends
        // quietly and exceptions are only printed.
        try {
            TBVivaLogUtil.i("notifyBiddingResult: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(className)) {
                return;
            }
            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, this);
            if (adapter != null) {
                adapter.notifyBiddingResult(false, strategy, price);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // 可见性变化通知
    public void onVisibilityChanged(final boolean visible, final View view) {
        TBVivaLogUtil.d(visible + "--------------visibleChange------------" + view.hashCode() + ":" + view.getTag());
        // A refresh held back while the view was hidden runs as soon as it is visible again.
        if (visible && refreshPending) {
            refreshAd();
        }
        ADStrategy adStrategy = null;
        try {
            // The tag is the strategy set in adapterDidLoadAdSuccessAd; a tag of another type
            // throws here and leaves the strategy null, so the point goes out without strategy
            // data.
            adStrategy = (ADStrategy) view.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ADStrategy finalAdStrategy = adStrategy;
        PointReporter.report(visible ? "ad_show" : "ad_hide", request, adStrategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    // The view's hash code tells different banner views apart in the show and hide
                    // points.
                    wind.setOffer_id(String.valueOf(view.hashCode()));
                    if (finalAdStrategy != null) {
                        wind.setLoad_id(finalAdStrategy.getSG_load_id());
                        wind.setEcpm(String.valueOf(finalAdStrategy.getEcpm()));
                    }
                    if (loadConfig != null) {
                        wind.setLoad_model(String.valueOf(loadConfig.maxShows));
                        wind.setConcurrent_count(String.valueOf(loadConfig.channelId));
                    }
                }
            }
        });
        // 渠道6在可见时按展示上报
        if (adStrategy != null && adStrategy.getChannel_id() == 6 && visible) {
            // Passing a null adapter still records the impression point, the frequency entry and
            // onAdShown, each time the view becomes visible.
            adapterDidStartPlayingAd(null, adStrategy);
        }

    }

    @Override
    public boolean isRefreshEnabled() {
        // True only for a positive period, so -1 means disabled.
        return refreshIntervalMs > 0;
    }

    @Override
    public void adapterDidAdClick(TBVivaAdBaseAdapter adapter, final ADStrategy strategy) {
        // Sends the adapter-level point and the "click" point before the listener call, which is
        // posted to the main thread.
        reportAdapterPoint("click", request, adapter, strategy, null);
        PointReporter.report("click", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    wind.setLoad_id(strategy.getSG_load_id());
                }
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(request, strategy);
                if (listener != null) {
                    listener.onAdClicked(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseAd(TBVivaAdBaseAdapter adapter, final ADStrategy strategy) {
        // Same order as for clicks: both points are sent, then onAdClosed is posted.
        reportAdapterPoint("close", request, adapter, strategy, null);
        PointReporter.report("close", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    wind.setLoad_id(strategy.getSG_load_id());
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(request, strategy);
                if (listener != null) {
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, final ADStrategy strategy, TBVivaAdapterError error) {
        TBVivaLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportLoadError(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        // During a price request the failure only completes the price callback; it is not counted
        // and no backup is started.
        if (priceCallback != null) {
            priceCallback.onPriceFailure(strategy, error);
            return;
        }
        reportAdapterPoint("request_result", request, adapter, strategy, error);
        // The channel timer for this strategy is cancelled so it cannot report the same failure a
        // second time.
        handler.removeMessages(channelTimeoutWhat, strategy);

        failedErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if (headerBidController != null) {
            // Lets the bidding controller start a backup strategy in place of the failed one.
            headerBidController.loadBackup(strategy);
        }
        // Example: with three strategies, failures from all three while still Loading end the load
        // with no-fill; a failure arriving after Ready or after a timeout reset does not notify
        // again.
        if (failedErrors.keySet().size() == strategies.size() && status == AdStatus.AdStatusLoading) {
            resetState();

            // Cancelling all channel timers and the load timeout keeps a finished load from
            // reporting more errors.
            handler.removeMessages(channelTimeoutWhat);
            handler.removeMessages(loadTimeoutWhat);

            TBVivaError tbVivaError = TBVivaError.ERROR_AD_NO_FILL;
            // The failure JSON is built before failedErrors is cleared, so it lists every strategy
            // that failed in this load.
            tbVivaError.setMessage(buildFailureJson());
            failedErrors.clear();
            reportNoFill(strategy, loadId, request, tbVivaError.getErrorCode());

            notifyLoadError(tbVivaError);
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, final ADStrategy strategy, TBVivaAdapterError tbVivaAdapterError) {
        // A play failure is only reported; it does not change the load status.
        reportAdapterPoint("request_result", request, adapter, strategy, tbVivaAdapterError);
    }

    @Override
    public void adapterDidLoadAdSuccessAd(final TBVivaAdBaseAdapter adapter, final ADStrategy strategy) {
        TBVivaLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + priceCallback);

        reportAdapterPoint("request_result", request, adapter, strategy, null);
        // While a price request is pending this success is left to the price path, which receives
        // the price through adapterDidLoadBiddingPriceSuccess.
        if (priceCallback != null) {
            return;
        }

        handler.removeMessages(channelTimeoutWhat, strategy);
        // Marks the strategy ready using the adapter's ready time; resetState undoes this through
        // resetReady.
        strategy.setReady(adapter.getAdapterReadyTime());

        PointReporter.report("ready", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    wind.setLoad_id(strategy.getSG_load_id());
                    if (loadConfig != null) {
                        wind.setLoad_model(String.valueOf(loadConfig.maxShows));
                        wind.setConcurrent_count(String.valueOf(loadConfig.channelId));
                    }
                }
            }
        });
        // 其他渠道Ready上报
        reportReadyAdapter(request, strategies, strategy, loadId);

        // The first success stops bidding so that no further strategies are started.
        if (headerBidController != null) {
            headerBidController.stop();
        }
        // A second success for a load that is already Ready is not reported again; the adapter
        // getAdapter holds for this strategy is destroyed when it is not the one reporting now.
        if (status == AdStatus.AdStatusReady) {
            TBVivaLogUtil.d("has send notify videoAd load success, don't do again");
            TBVivaAdBaseAdapter adAdapter = getAdapter(strategy);
            if (adAdapter != null && adAdapter != adapter) {
                TBVivaLogUtil.i("controller destroy ready adAdapter " + adAdapter.getClass().getSimpleName());
                AdapterPool.getInstance().remove(adAdapter);
                adAdapter.destroy();
            }
            return;
        } else if (status != AdStatus.AdStatusLoading) {
            TBVivaLogUtil.d("not do videoAd load ad");
            return;
        }
        // Ready is set before the listener call is posted, so any success arriving in the meantime
        // takes the branch above.
        status = AdStatus.AdStatusReady;

        handler.removeMessages(loadTimeoutWhat);
        // Recording the strategy here is what lets isReady find it.
        if (readyStrategies != null) {
            readyStrategies.put(strategy.getADStrategyID(), strategy);
        }
        // On the main thread the banner view is tagged with its strategy for onVisibilityChanged;
        // with no listener (after destroy) nothing is delivered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    reportAdState(request, strategy);
                    View adView = adapter.getBannerView();
                    if (adView != null) {
                        adView.setTag(strategy);
                        if (request != null && request.isRefreshRequest()) {
                            // A refresh only swaps the view, because refreshAd has already
                            // scheduled the next tick.
                            listener.onAdAutoRefreshed(adInfo, adView);
                        } else {
                            listener.onAdLoadSuccess(adView, placementId);
                            // A first load starts the visibility check and schedules the first
                            // refresh tick when refresh is enabled.
                            if (visibilityCallback != null) {
                                visibilityCallback.checkVisibleStart();
                            }
                            if (handler != null && refreshIntervalMs > 0) {
                                handler.removeMessages(refreshWhat);
                                handler.sendEmptyMessageDelayed(refreshWhat, refreshIntervalMs);
                            }
                        }
                    } else {
                        // A success without a view is turned into a load error, while the status
                        // stays Ready.
                        TBVivaError tbVivaError = TBVivaError.ERROR_AD_REQUEST;
                        tbVivaError.setMessage("adapterDidLoadAdSuccessAd but adapter getBannerView is null");
                        notifyLoadError(tbVivaError);
                    }
                }
            }
        });
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, ADStrategy strategy, String price) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        // The price is forwarded only while a price request is pending; otherwise it is dropped.
        if (priceCallback != null) {
            priceCallback.onPriceSuccess(strategy, price);
        }
    }

    /**
     * Banners have no play end, reward or skip, so these three callbacks are left empty.
     */
    @Override
    public void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, ADStrategy adStrategy) {

    }

    @Override
    public void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, ADStrategy adStrategy, boolean reward) {

    }

    @Override
    public void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, ADStrategy adStrategy) {

    }

    @Override
    public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, final ADStrategy strategy) {
        reportAdapterPoint("impression", request, adapter, strategy, null);
        // Each impression adds a frequency record for the strategy's channel and placement.
        FrequencyDao.getInstance().insert(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));

        // The "start" point carries the strategy's ecpm and play index with this load's ID.
        PointReporter.report("start", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) pointEntity;
                    wind.setLoad_id(strategy.getSG_load_id());
                    wind.setEcpm(String.valueOf(strategy.getEcpm()));
                    wind.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (loadConfig != null) {
                        wind.setLoad_model(String.valueOf(loadConfig.maxShows));
                        wind.setConcurrent_count(String.valueOf(loadConfig.channelId));
                    }
                }
            }
        });

        // onAdShown is posted after the points, so listener code runs on the main thread once
        // reporting has been queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(request, strategy);
                if (listener != null) {
                    listener.onAdShown(adInfo);
                }
            }
        });
    }

    public void refreshAd() {
        // Refresh does nothing while disabled; in that case refreshPending stays set.
        if (refreshIntervalMs <= 0) {
            return;
        }
        TBVivaLogUtil.d("--------------refreshAd------------" + refreshIntervalMs);
        if (request != null) {
            // Flagging the request makes later callbacks use onAdAutoRefreshed and
            // onAdAutoRefreshFail, and it stays flagged for later loads with the same request
            // object.
            request.setRefreshRequest(true);
            handleFilterResult(request);
        }
        // The next tick is scheduled whatever the filter decided, so with a 30000 ms period a tick
        // comes every 30 s even after a rejected refresh.
        refreshPending = false;
        if (handler != null) {
            handler.removeMessages(refreshWhat);
            handler.sendEmptyMessageDelayed(refreshWhat, refreshIntervalMs);
        }
    }

    // for load
    public void loadAd(TBVivaAdRequest request) {
        this.request = request;
        this.placementId = request.getPlacementId();
        // Loading must be set before the strategies start, because the success, failure and
        // timeout handlers act only while Loading.
        status = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());

        long intervalMillis = SdkSettings.getInstance().getIntervalMillis(request.getPlacementId());
        // The overall load timeout comes from SdkSettings for this placement and is armed before
        // any strategy starts.
        handler.sendMessageDelayed(Message.obtain(handler, loadTimeoutWhat), intervalMillis);

        // Clearing failedErrors is needed so that the no-fill check counts only failures of this
        // load against this load's strategy list.
        failedErrors.clear();
        strategies.clear();
        readyStrategies.clear();

        internalLoadAd(request);
    }

    /**
     * Loads an adapter only to get a bid price: every failure is reported through
     * priceCallback.onPriceFailure, and unlike initAndLoad no channel timeout is armed.
     */
    public void loadBiddingPrice(final ADStrategy strategy) {
        try {
            TBVivaLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(className)) {
                if (priceCallback != null) {
                    TBVivaError error = TBVivaError.ERROR_NOT_FOUND_ADAPTER;
                    priceCallback.onPriceFailure(strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                }
                return;
            }

            final TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, this);
            if (adapter == null) {
                if (priceCallback != null) {
                    TBVivaError error = TBVivaError.ERROR_NOT_FOUND_ADAPTER;
                    priceCallback.onPriceFailure(strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                }
                return;
            }

            // The "load" point is sent only after an adapter exists, so a missing adapter reports
            // only to the price callback.
            reportLoadStart(strategy);

            request.setLoadId(loadId);
            strategy.setSG_load_id(loadId);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.loadInnerAd(activity, null, request, strategy, true);
                }
            });

        } catch (Throwable throwable) {
            // An exception is reported to the price callback with its own message in place of the
            // error's default text.
            if (priceCallback != null) {
                TBVivaError error = TBVivaError.ERROR_AD_REQUEST;
                priceCallback.onPriceFailure(strategy, new TBVivaAdapterError(error.getErrorCode(), throwable.getMessage()));
            }
        }
    }

    /**************************************load *******************************************/

    protected void resetState() {
        // Returns the status to None and clears ready marks; it cancels no messages and keeps
        // failedErrors, which callers handle themselves.
        status = AdStatus.AdStatusNone;
        readyStrategies.clear();

        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
            }
        }
    }

    public boolean initAndLoad(final ADStrategy strategy) {
        try {
            // The strategy is marked as loaded before anything can fail, so it is also marked when
            // no adapter can be created.
            strategy.setLoaded(true);

            TBVivaLogUtil.i("adapterInitAndLoad: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);

            // Each early failure goes through adapterDidFailToLoadAd, so it counts toward no-fill
            // like an adapter's own failure.
            if (TextUtils.isEmpty(className)) {
                TBVivaError error = TBVivaError.ERROR_NOT_FOUND_ADAPTER;
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                return false;
            }

            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, this);
            if (adapter == null) {
                TBVivaError error = TBVivaError.ERROR_NOT_FOUND_ADAPTER;
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                return false;
            }

            // checkAdapter can reject an adapter before loading; the adapter is then passed along
            // with its error.
            TBVivaAdapterError initError = checkAdapter(adapter, strategy);
            if (initError != null) {
                adapterDidFailToLoadAd(adapter, strategy, initError);
                return false;
            }

            // The loadId is stamped before the load points are sent so that they carry it.
            request.setLoadId(loadId);
            strategy.setSG_load_id(loadId);
            reportLoadStart(strategy);

            reportAdapterLoad(request, adapter, strategy, loadId);
            reportAdapterPoint("request", request, adapter, strategy, null);
            // A header-bidding strategy with bid_type 1 whose adapter already loaded is reused and
            // reported as success at once; every other case starts an async load with a channel
            // timer.
            if (strategy.getHb() == 1 && strategy.getBid_type() == 1 && adapter.isLoadSuccess()) {
                TBVivaLogUtil.i("Load\u590d\u7528\u5df2\u7ecfLoad\u6210\u529f\u7684\u7684adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                adapterDidLoadAdSuccessAd(adapter, strategy);
            } else {
                loadInnerAdWithTimeout(strategy, adapter);
                return false;
            }
        } catch (Throwable e) {
            TBVivaError error = TBVivaError.ERROR_AD_REQUEST;
            adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(error.getErrorCode(), e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * True only when the status is Ready and, in strategy-list order, some strategy recorded as
     * ready is not expired and its adapter also reports ready; any exception gives false.
     */
    public boolean isReady() {
        try {
            if (status != AdStatus.AdStatusReady) {
                return false;
            }
            for (ADStrategy strategy : strategies) {
                if (readyStrategies.containsValue(strategy) && !strategy.isExpired()) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null && adapter.isReady(strategy)) {
                        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "isReady true " + strategy.getName() + " load Id " + loadId);
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        // Cancelling every message and queued runnable first keeps timeouts, refresh ticks and
        // pending listener calls from running after teardown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (headerBidController != null) {
            headerBidController.stop();
        }

        // Each strategy's adapter is removed from AdapterPool and destroyed, which also covers
        // adapters still loading.
        if (strategies != null) {
            for (ADStrategy sgAdStrategy : strategies) {
                TBVivaAdBaseAdapter adAdapter = getAdapter(sgAdStrategy);
                if (adAdapter != null) {
                    TBVivaLogUtil.i("controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adAdapter);
                    adAdapter.destroy();
                }
            }
        }

        // Dropping the listener stops any later callback from reaching the caller.
        listener = null;
        releaseBase();
    }

}
