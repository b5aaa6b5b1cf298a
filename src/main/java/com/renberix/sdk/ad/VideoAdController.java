/*
 * Runs one placement's video ad from load to playback and reports each step as a tracking point.
 * beginLoad sets the status to loading and arms an overall timeout. startLoad then hands the
 * request to a HeaderBidController, whose listener calls back for bid tokens and prices and starts
 * each strategy through initAndLoadAdapter. Adapters answer through the TBVivaAdConnector
 * callbacks. The first success moves the status from loading to ready and notifies loadListener,
 * while failures pile up until every strategy has failed. showAd picks the first ready, unexpired
 * strategy and shows it on the main thread. Playback events go to playListener. The fields status,
 * loadId, biddingCallback and readyStrategies are shared by these callbacks and the main-thread
 * handler.
 */
package com.renberix.sdk.ad;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.BuriedPointRequest;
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
import com.renberix.sdk.reward.TBVivaRewardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements TBVivaAdConnector so that each adapter it creates (createAdapter is passed this)
 * sends its load, price and playback events back here.
 */
public class VideoAdController extends AdControllerBase implements TBVivaAdConnector {
    private final String placementId;

    private Handler mainHandler;
    /**
     * Wall-clock time at which the load was last reported as ready; loadAd compares it with the
     * ready expiry window. Zero means there is no cached ready ad to trust.
     */
    private long readyTimestamp;
    private AdOptionsListener extraListener;
    private LoadListener loadListener;
    private PlayListener playListener;
    private TBVivaAdRequest adRequest;

    /**
     * Message codes for mainHandler. The overall load timeout uses loadTimeoutWhat with no obj.
     */
    private final int loadTimeoutWhat = 1000;
    /**
     * Per-strategy timeouts use channelTimeoutWhat with the ADStrategy as msg.obj, so
     * removeMessages(channelTimeoutWhat, strategy) cancels only that strategy's timer.
     */
    private final int channelTimeoutWhat = 2000;

    /**
     * Replaced by a fresh UUID in startLoad. It is stamped on the request, on each strategy and on
     * every reported point, so all events of one load attempt can be tied together.
     */
    private String loadId = "";

    /**
     * Filled from the show options in showAd; the start, click, close and reward points read them
     * later.
     */
    private String sceneId;
    private String sceneDesc;

    /**
     * Non-null while HeaderBidController is collecting prices. Adapter success and failure
     * callbacks check it to send results to the price round instead of the normal load flow;
     * onStrategiesLoaded and onBidError clear it.
     */
    private HeaderBidController.PriceCallback biddingCallback;

    /**
     * Used when a strategy's channel_timeout is 0; 15 * 1000 = 15000 ms.
     */
    private long defaultChannelTimeout = 15 * 1000;

    private HeaderBidController strategyLoader;
    /**
     * Strategies whose adapters finished loading, keyed by getADStrategyID(). Entries are added on
     * load success, removed when playback starts and all cleared by resetLoadState.
     */
    private Map<String, ADStrategy> readyStrategies;
    /**
     * Load errors keyed "name-placementId". Its size is compared with strategies.size() to decide
     * no-fill, so two failures with the same key count once.
     */
    private Map<String, TBVivaAdapterError> failedStrategies;

    public VideoAdController(TBVivaAdRequest adRequest, AdOptionsListener extraListener, LoadListener loadListener, PlayListener playListener) {
        this.extraListener = extraListener;
        this.loadListener = loadListener;
        this.playListener = playListener;
        strategies = new ArrayList<>();
        readyStrategies = new HashMap<>();
        failedStrategies = new HashMap<>();
        this.adRequest = adRequest;
        this.placementId = adRequest.getPlacementId();
        readyTimestamp = 0;

        // Bound to the main looper, so timeouts, adapter loads and shows, and listener callbacks
        // posted through it all run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case loadTimeoutWhat:
                        // Acts only while still loading. A success removes this message and moves
                        // the status to ready, and resetLoadState sets it to none, so a late
                        // timeout after either does nothing.
                        if (status == AdStatus.AdStatusLoading) {
                            TBVivaLogUtil.e("loadAd Timeout load id " + loadId);
                            // Before giving up it asks the base for one more strategy.
                            // initAndLoadAdapter returns true only when it reuses an already
                            // loaded adapter, so a freshly started load also leads into the
                            // failure branch.
                            ADStrategy strategy = getNextStrategy();
                            if (strategy == null || !initAndLoadAdapter(strategy)) {
                                reportErrorPoint(null, "ready",TBVivaError.ERROR_LOAD_AD_TIME_OUT.getErrorCode() , "" , TBVivaError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                                if (strategyLoader != null) {
                                    // Stops the loader so it starts no further strategies after
                                    // the load has been declared timed out.
                                    strategyLoader.stop();
                                }
                                // Reports the ready summary for the current strategies, then
                                // clears ready state before the listener hears about the timeout.
                                reportReady(VideoAdController.this.adRequest, strategies, loadId);
                                resetLoadState();
                                if (loadListener != null) {
                                    loadListener.onVideoAdLoadFail(TBVivaError.ERROR_LOAD_AD_TIME_OUT, placementId);
                                }
                            }
                        }
                        break;
                    case channelTimeoutWhat:
                        try {
                            // A channel timeout is handled as an ordinary adapter failure with a
                            // null adapter. It then counts toward the no-fill total and triggers a
                            // backup load like any real error.
                            if (msg.obj instanceof ADStrategy) {
                                ADStrategy strategy = (ADStrategy) msg.obj;
                                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, strategy, error);
                            }
                        } catch (Throwable e) {
                            TBVivaLogUtil.e("loadAd strategy name" + e.getMessage());
                        }
                        break;
                }
            }
        };

    }

    /**
     * Called by the loader's buildBidOptions. It resolves the adapter class for the strategy,
     * creates the adapter, stamps the current loadId and returns the adapter's bid token map. It
     * returns null when no class name is found, when createAdapter returns null, or when anything
     * throws.
     */
    public Map<String, String> loadBiddingToken(final ADStrategy strategy) {
        try {
            TBVivaLogUtil.i("adapterLoadBidToken: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);

            if (!TextUtils.isEmpty(className)) {
                TBVivaAdBaseAdapter adAdapter = createAdapter(adRequest, strategy, className, this);
                if (adAdapter != null) {
                    adRequest.setLoadId(loadId);
                    strategy.setSG_load_id(loadId);
                    return adAdapter.loadBidding(TBVivaAd.sharedAds().getActivity(), adRequest, strategy);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void showAd(final Activity activity, final HashMap<String, String> options) {
        // getRootWindowInsets exists only from API 23 (M), hence the version check. Null insets
        // leave the stored metadata unchanged.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                ClientMetadata.getInstance().setWindInsets(windowInsets);
            }
        }
        // Every adapter the base holds is added to AdapterPool before a ready one is picked;
        // adapterDidCloseAd and releaseAll remove them again.
        if (getAdapters() != null){
            for (TBVivaAdBaseAdapter adBaseAdapter : getAdapters().values()) {
                AdapterPool.getInstance().add(adBaseAdapter);
            }
        }
        getReadyAdapter(new ReadyAdapterCallback() {
            @Override
            public void onAdapterReady(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
                if (adAdapter != null) {
                    // Moving to playing and zeroing readyTimestamp keeps a later loadAd from
                    // treating this ad as a still-valid cached one; resetReady clears the
                    // strategy's own ready mark.
                    status = AdStatus.AdStatusPlaying;
                    readyTimestamp = 0;
                    strategy.resetReady();
                    // Only "scene_id" and "scene_desc" are read here. A missing key leaves the
                    // field null, and the whole map is also passed to the strategy.
                    if (options != null) {
                        sceneId = options.get("scene_id");
                        sceneDesc = options.get("scene_desc");
                        strategy.setOption(options);
                    }
                    // The "vopen" point is sent synchronously, before the show runnable runs on
                    // the main thread.
                    reportPoint("vopen", strategy);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adAdapter.showInnerAd(activity, null, strategy);
                        }
                    });
                } else {
                    reportErrorPoint(null, "play",TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode() , "" ,TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                    notifyPlayError(TBVivaError.ERROR_NOT_FOUND_ADAPTER);
                }
            }

            @Override
            public void onNotReady(String reason) {
                // getReadyAdapter sends "READY_EMPTY" both when the status is not ready and when
                // no strategy passes the ready checks, so both cases give ERROR_AD_NOT_READY.
                // "STRATEGY_EMPTY" gives ERROR_AD_PLAY with its own message.
                switch (reason) {
                    case "STRATEGY_EMPTY":
                        TBVivaError playErr = TBVivaError.ERROR_AD_PLAY;
                        playErr.setMessage("播放时策略为空");
                        notifyPlayError(playErr);
                        reportErrorPoint(null,"play",playErr.getErrorCode(), "" ,playErr.getMessage());
                        break;
                    case "READY_EMPTY":
                        notifyPlayError(TBVivaError.ERROR_AD_NOT_READY);
                        reportErrorPoint(null,"play",TBVivaError.ERROR_AD_NOT_READY.getErrorCode(), "" ,TBVivaError.ERROR_AD_NOT_READY.getMessage());
                        break;
                    default:
                        notifyPlayError(TBVivaError.ERROR_NOT_FOUND_ADAPTER);
                        reportErrorPoint(null,"play",TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),"" , reason);
                        break;
                }
            }
        });
    }

    /**
     * Serves a cached ready ad without reloading if it is still inside the expiry window. Example:
     * expiry 1800000 ms and ready 600000 ms ago gives 600000 < 1800000, so success is posted at
     * once. At 2000000 ms the load goes through the filter again.
     */
    public void loadAd(final TBVivaAdRequest adRequest, final boolean autoLoad) {
        boolean hasReadyAd = hasReadyAd();
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "---------loadAd--------是否存在ready广告:" + hasReadyAd);

        if (hasReadyAd) {
            long readyExpire = SdkSettings.getInstance().getReadyExpireMillis();
            boolean stillValid = (System.currentTimeMillis() - readyTimestamp) < readyExpire;
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "---------loadAd--------已ready广告是否在有效期:" + readyExpire);
            if (stillValid) {
                // The cache hit is reported before success is posted, and no new loadId is
                // created, so later events keep the earlier load's id.
                reportCachedHit(adRequest);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onVideoAdLoadSuccess(placementId);
                        }
                    }
                });
                return;
            }
        }

        checkFilterAndLoad(adRequest, autoLoad);
    }

    /**
     * Only WindFilterKeepGoing starts a load. Each rejection is posted to loadListener as its
     * matching error. A filter value not listed here produces no callback at all.
     */
    private void checkFilterAndLoad(TBVivaAdRequest request, boolean autoLoad) {
        switch (applyFilter(request)) {
            case WindFilterKeepGoing:
                TBVivaLogUtil.i("WindFilterKeepGoing");
                beginLoad(request, autoLoad);
                break;
            case WindFilterInit:
                TBVivaLogUtil.e("WindFilterInit");
                notifyLoadFail(TBVivaError.ERROR_NOT_INIT);
                break;
            case WindFilterParameter:
                TBVivaLogUtil.e("WindFilterParameter");
                notifyLoadFail(TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY);
                break;
            case WindFilterGdpr:
                TBVivaLogUtil.e("WindFilterGdpr");
                notifyLoadFail(TBVivaError.ERROR_GDPR_DENIED);
                break;
            case WindFilterLoadingBreak:
                TBVivaLogUtil.e("WindFilterLoadingBreak");
                notifyLoadFail(TBVivaError.ERROR_AD_LOAD_FAIL_LOADING);
                break;
            case WindFilterLoadInterval:
                TBVivaLogUtil.e("WindFilterLoadInterval");
                notifyLoadFail(TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL);
                break;
        }
    }

    public interface AdOptionsListener {

    }

    /**
     * Both callbacks are delivered through mainHandler.post, so they arrive on the main thread
     * after the current work returns.
     */
    public interface LoadListener {
        void onVideoAdLoadSuccess(String placementId);

        void onVideoAdLoadFail(TBVivaError error, /* TBVivaError，错误对象*/ String placementId);
    }

    /**
     * adInfo passed to these comes from the base, after reportAdState has run for the same
     * strategy inside the same posted runnable.
     */
    public interface PlayListener {
        void onVideoAdPlayStart(AdInfo info);

        void onVideoAdPlayEnd(AdInfo info);

        void onVideoAdPlayError(TBVivaError error, String placementId);/*TBVivaError，错误对象*/

        void onVideoAdClosed(AdInfo info);

        void onVideoAdReward(AdInfo info, /*广告信息*/ TBVivaRewardInfo rewardInfo);

        void onVideoAdClicked(AdInfo info);
    }

    /**
     * Each call makes a new loadId. The HeaderBidController is built once on the first load and
     * reused, so its listener always works on this controller's current fields.
     */
    private void startLoad(final TBVivaAdRequest request) {
        loadId = UUID.randomUUID().toString();
        adRequest = request;
        this.adRequest.setLoadId(loadId);
        TBVivaLogUtil.i("internalLoadAd loadStrategies" + " loadId " + loadId);
        reportLoadRequest(request);
        if (strategyLoader == null) {
            strategyLoader = new HeaderBidController(new HeaderBidController.ControllerListener() {
                @Override
                public Map<String, String> buildBidOptions(ADStrategy strategy) {
                    return loadBiddingToken(strategy);
                }

                @Override
                public void onBidError(TBVivaError error, String message) {
                    // A bidding error ends the whole load: the price round is dropped, ready state
                    // is reset and postLoadFail cancels the overall timeout before notifying.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    resetLoadState();
                    postLoadFail(error);
                }

                @Override
                public void requestPrice(ADStrategy strategy, HeaderBidController.PriceCallback callback) {
                    // The callback must be stored before loadBiddingPrice, because the adapter
                    // reports price success or failure through it.
                    biddingCallback = callback;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void onBidResult(ADStrategy strategy, String price) {
                    notifyBiddingResult(strategy, price);
                }

                @Override
                public void onStrategiesLoaded(List<ADStrategy> strategies, LoadConfig loadConfig) {
                    // Clearing biddingCallback ends the price phase, so later adapter load results
                    // go to the normal load flow. The loader's ordered strategy list and config
                    // then replace the controller's.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    VideoAdController.this.strategies = strategies;
                    VideoAdController.this.loadConfig = loadConfig;
                }

                @Override
                public void onStrategyStarted(ADStrategy strategy) {
                    TBVivaLogUtil.i(TBVivaLogUtil.TAG,"---------adapterLoadPassFilter-------" + strategy.getName());
                    // The loader starts each strategy through the same path the overall timeout
                    // uses for its fallback.
                    initAndLoadAdapter(strategy);
                }

                @Override
                public void onStrategyEnded(ADStrategy strategy) {
                    // A strategy the loader ends this way is recorded as a frequency-filter
                    // failure. It therefore counts toward no-fill and asks for a backup.
                    adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }
            });
        }

        strategyLoader.load(adRequest, adRequest.getAdType());
    }

    /**
     * The status is set to loading before the timeout is armed, so the handler recognises the
     * load. The overall timeout uses the placement's interval from SdkSettings. Failures and
     * strategies are cleared so the no-fill count starts from zero for this attempt.
     */
    public void beginLoad(final TBVivaAdRequest adRequest, final boolean autoLoad) {
        status = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(adRequest.getUserId());
        long delay = SdkSettings.getInstance().getIntervalMillis(adRequest.getPlacementId());
        mainHandler.sendMessageDelayed(Message.obtain(mainHandler, loadTimeoutWhat), delay);
        failedStrategies.clear();
        strategies.clear();
        readyTimestamp = 0;
        this.autoLoad = autoLoad;
        startLoad(adRequest);
    }

    /**
     * Used during the price round. Every failure (no class name, null adapter or a throwable) goes
     * to biddingCallback.onPriceFailure if one is set. On success the adapter loads with true as
     * its last argument, where loadAdapterWithTimeout passes false. No channel timeout is armed
     * here.
     */
    public void loadBiddingPrice(final ADStrategy priceStrategy) {
        try {
            TBVivaLogUtil.i("adapterLoadBiddingPrice: " + priceStrategy.getName());
            String className = AdapterResolver.getAdapterClassName(priceStrategy);

            if (TextUtils.isEmpty(className)) {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(priceStrategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }

            final TBVivaAdBaseAdapter adAdapter = createAdapter(adRequest, priceStrategy, className, this);
            if (adAdapter != null) {
                reportLoadPoint(priceStrategy);
                adRequest.setLoadId(loadId);
                priceStrategy.setSG_load_id(loadId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adAdapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, adRequest, priceStrategy, true);
                    }
                });
            } else {
                if (biddingCallback != null) {
                    biddingCallback.onPriceFailure(priceStrategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }
        } catch (Throwable e) {
            if (biddingCallback != null) {
                biddingCallback.onPriceFailure(priceStrategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * getReadyAdapter answers either with an adapter and its strategy, or with one of the reason
     * strings handled in showAd.
     */
    interface ReadyAdapterCallback {
        void onAdapterReady(TBVivaAdBaseAdapter adAdapter, ADStrategy strategy);

        void onNotReady(String reason);
    }

    /**
     * Checks run in a fixed order: status, then the strategy list, then the ready map, then each
     * strategy in list order. The first strategy that is in readyStrategies, not expired, has an
     * adapter and whose adapter reports isReady wins. A null callback makes every branch simply
     * return.
     */
    private void getReadyAdapter(ReadyAdapterCallback callback) {
        String reason;
        // 广告是否ready
        if (status != AdStatus.AdStatusReady) {
            TBVivaLogUtil.e("adStatus not ready  is " + status);
            if (callback == null)
                return;
            reason = "READY_EMPTY";
            callback.onNotReady(reason);
            return;
        }// 策略是否空
        else if (strategies.isEmpty()) {
            TBVivaLogUtil.e("strategies is empty");
            if (callback == null)
                return;
            reason = "STRATEGY_EMPTY";
            callback.onNotReady(reason);
            return;
        }// readyStrategies是否空
        else if (readyStrategies.isEmpty()) {
            TBVivaLogUtil.e("readyList is empty");
            if (callback == null)
                return;
            reason = "READY_EMPTY";
            callback.onNotReady(reason);
            return;
        }// 查询adapter是否异常
        else {
            for (ADStrategy strategy : strategies) {
                // containsValue scans the map's values with equals, so a strategy matches only if
                // it is the one stored on load success or equal to it.
                if (readyStrategies.containsValue(strategy) && !strategy.isExpired()) {
                    TBVivaAdBaseAdapter adAdapter = getAdapter(strategy);

                    if (null != adAdapter) {

                        boolean isReady = adAdapter.isReady(strategy);
                        if (isReady) {
                            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "getReadyAdapter isReady true " + strategy.getName() + " load Id " + loadId);
                            if (callback != null) {
                                callback.onAdapterReady(adAdapter, strategy);
                                return;
                            }
                        }
                    }
                }
            }
            if (callback == null)
                return;
            reason = "READY_EMPTY";
            callback.onNotReady(reason);
            return;
        }
    }

    @Override
    public void notifyBiddingResult(final ADStrategy biddingStrategy, String price) {
        try {
            TBVivaLogUtil.i("notifyBiddingResult: " + biddingStrategy.getName());
            String className = AdapterResolver.getAdapterClassName(biddingStrategy);

            if (TextUtils.isEmpty(className)) {
                return;
            }

            final TBVivaAdBaseAdapter adAdapter = createAdapter(adRequest, biddingStrategy, className, this);
            if (adAdapter != null) {
                adAdapter.notifyBiddingResult(false, biddingStrategy, price);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from notifyLoadFail by cancelling the pending overall timeout first. That keeps a
     * later timeout message from reporting a second failure for the same load.
     */
    private void postLoadFail(final TBVivaError error) {
        mainHandler.removeMessages(loadTimeoutWhat);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onVideoAdLoadFail(error, placementId);
                }
            }
        });
    }

    /**
     * Any earlier timer for this strategy is removed first, so a repeated load leaves only one.
     * channel_timeout is in seconds: 8 gives 8000 ms, and 0 falls back to 15000 ms. The load
     * itself is posted, so the timer is already armed when the adapter starts.
     */
    private void loadAdapterWithTimeout(final ADStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        mainHandler.removeMessages(channelTimeoutWhat, strategy);
        Message msg = Message.obtain(mainHandler, channelTimeoutWhat, strategy);
        if (strategy.getChannel_timeout() != 0) {
            mainHandler.sendMessageDelayed(msg, strategy.getChannel_timeout() * 1000L);
        } else {
            mainHandler.sendMessageDelayed(msg, defaultChannelTimeout);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, adRequest, strategy, false);
            }
        });
    }

    /**
     * Returns true only when an adapter that already loaded is reused and success is reported
     * synchronously. It returns false when a failure was reported or when a fresh asynchronous
     * load was started, whose result arrives later through the connector callbacks.
     */
    public boolean initAndLoadAdapter(final ADStrategy strategy) {
        try {
            // 设置当前参与load的策略
            strategy.setLoaded(true);
            TBVivaLogUtil.i("adapterInitAndLoad: " + strategy.getName());
            String className = AdapterResolver.getAdapterClassName(strategy);

            if (TextUtils.isEmpty(className)) {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final TBVivaAdBaseAdapter adapter = createAdapter(adRequest, strategy, className, this);
            if (adapter != null) {
                // A non-null error from the base's adapter check ends this strategy as a load
                // failure without loading.
                TBVivaAdapterError checkError = checkAdapter(adapter, strategy);
                if (checkError != null) {
                    adapterDidFailToLoadAd(adapter, strategy, checkError);
                    return false;
                }
                // The loadId is stamped and the load, adapter-load and "request" points are
                // reported before deciding between reuse and a fresh load, so a reused adapter is
                // reported like a new request.
                adRequest.setLoadId(loadId);
                strategy.setSG_load_id(loadId);
                reportLoadPoint(strategy);
                reportAdapterLoad(adRequest, adapter, strategy, loadId);
                reportAdapterPoint("request", adRequest, adapter, strategy, null);

                TBVivaLogUtil.i(TBVivaLogUtil.TAG, (System.currentTimeMillis() - adapter.getAdapterReadyTime()) + "------------adapterInitAndLoad---------" + strategy.getExpired_time());

                // An already loaded adapter is reused only while it is within the strategy's expiry time
                boolean cachedExpired = strategy.getExpired_time() > 0 && (System.currentTimeMillis() - adapter.getAdapterReadyTime()) > strategy.getExpired_time();
                // For strategies with hb and bid_type both 1, an adapter that is not yet loaded
                // falls through to a fresh load. A loaded but expired one is failed without
                // reloading, and a loaded, fresh one is reused.
                if (strategy.getHb() == 1 && strategy.getBid_type() == 1) {
                    if (!adapter.isLoadSuccess()) {
                        TBVivaLogUtil.i("HB广告源加载后但是不是Ready状态:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    } else if (cachedExpired) {
                        adapterDidFailToLoadAd(adapter, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), "HB广告源加载后虽然处于Ready状态,但是已过期"));
                        return false;
                    } else {
                        TBVivaLogUtil.i("HB广告源Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                        adapterDidLoadAdSuccessAd(adapter, strategy);
                        return true;
                    }
                } else if (adapter.isLoadSuccess() && !cachedExpired) {
                    TBVivaLogUtil.i("Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    adapterDidLoadAdSuccessAd(adapter, strategy);
                    return true;
                }

                loadAdapterWithTimeout(strategy, adapter);
                return false;
            } else {
                adapterDidFailToLoadAd(adapter, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
        } catch (Throwable e) {
            // A throwable anywhere above becomes a load failure carrying the exception message,
            // and the method falls through to return false.
            adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }

        return false;
    }

    private void notifyLoadFail(final TBVivaError error) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }
    }

    private void notifyPlayError(final TBVivaError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onVideoAdPlayError(error, placementId);
                }
            }
        });
    }

    /**
     * Uses the same status, expiry, adapter and isReady checks as getReadyAdapter, without
     * requiring strategies or readyStrategies to be non-empty first. Any throwable yields false.
     */
    public boolean hasReadyAd() {
        try {
            if (status != AdStatus.AdStatusReady) {
                return false;
            }

            for (ADStrategy strategy : strategies) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, strategy.getName() + "---------isReady(isExpired)----------" + strategy.isExpired());
                if (readyStrategies.containsValue(strategy) && !strategy.isExpired()) {
                    TBVivaAdBaseAdapter adAdapter = getAdapter(strategy);
                    if (null != adAdapter) {
                        boolean isReady = adAdapter.isReady(strategy);
                        if (isReady) {
                            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "isReady true " + strategy.getName() + " load Id " + loadId);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * removeCallbacksAndMessages(null) drops pending timeouts and any posted listener runnables
     * before the adapters go away. Only adapters reachable from the current strategy list are
     * removed from the pool and destroyed. Clearing the listeners stops further callbacks to the
     * app.
     */
    public void releaseAll() {

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                TBVivaAdBaseAdapter adAdapter = getAdapter(strategy);
                if (adAdapter != null) {
                    TBVivaLogUtil.i("controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adAdapter);
                    adAdapter.destroy();
                }
            }
        }

        loadListener = null;
        playListener = null;
        extraListener = null;

        releaseBase();
    }

    /* Serializes the per-strategy load errors as JSON */
    private String serializeFailed() {
        List<Map<String, String>> status = new ArrayList<>();
        for (String key : failedStrategies.keySet()) {
            Map<String, String> dict = new HashMap<>();
            dict.put(key, failedStrategies.get(key).toString());
            status.add(dict);
        }
        return JSONSerializer.Serialize(status);
    }

    /**
     * Sends an "error" point for where ("ready" or "play"), adding the current loadId through the
     * filler. strategy may be null for controller-level errors.
     */
    private void reportErrorPoint(final ADStrategy strategy, String where, int errorCode, String thirdErrorCode ,String message) {
        PointReporter.reportError("error", where, adRequest, strategy, errorCode, thirdErrorCode , message, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;

                    p.setLoad_id(loadId);
                }
            }
        });
    }

    /**
     * The filler adds the scene fields from showAd, the strategy's ecpm, its play index as
     * sub_category and the load model and concurrency when a loadConfig exists.
     */
    private void reportPoint(String where, final ADStrategy strategy) {

        PointReporter.report(where, adRequest, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;
                    p.setLoad_id(loadId);
                    p.setScene_id(sceneId);
                    p.setScene_desc(sceneDesc);
                    p.setEcpm(String.valueOf(strategy.getEcpm()));
                    p.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (loadConfig != null) {
                        p.setLoad_model(String.valueOf(loadConfig.loadModel));
                        p.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * is_minor is "1" when ConsentManager says the user is not an adult. is_unpersonalized is "1"
     * when personalized advertising is off. auto_load mirrors the flag from beginLoad.
     */
    private void reportLoadPoint(final ADStrategy strategy) {
        PointReporter.report("load", adRequest, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;
                    p.setLoad_id(loadId);
                    p.setIs_out_sdk("1");
                    p.setAuto_load(autoLoad ? "1" : "0");

                    if (loadConfig != null) {
                        p.setLoad_model(String.valueOf(loadConfig.loadModel));
                        p.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                    HashMap<String, String> dict = new HashMap<>();
                    dict.put("is_minor", ConsentManager.getInstance().isAdult() ? "0" : "1");
                    dict.put("is_unpersonalized", ConsentManager.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    p.setOptions(dict);
                }
            }
        });
    }

    /* Posts the reward details to the strategy's callback URL */
    private void sendRewardCallback(ADStrategy strategy) {
        String callbackUrl = strategy.getCallback_url();
        if (!TextUtils.isEmpty(callbackUrl)) {
            try {
                JSONObject json = new JSONObject();
                json.put("userId", adRequest.getUserId());
                json.put("placementId", adRequest.getPlacementId());
                json.put("loadId", strategy.getSG_load_id());
                json.put("channelId", strategy.getChannel_id());
                json.put("thirdAppId", strategy.getAppId());
                json.put("thirdPlacementId", strategy.getPlacement_id());
                Map<String, String> options = adRequest.getOptions();
                String optionStr = JSONSerializer.Serialize(options);
                json.put("custom", optionStr);

                String url;

                // Common params are joined with '?' when the URL has no query yet and with '&'
                // otherwise, so an existing query string stays valid.
                if (callbackUrl.indexOf('?') == -1) {
                    url = callbackUrl + "?" + SdkSettings.getCommonParams();
                } else {
                    url = callbackUrl + "&" + SdkSettings.getCommonParams();
                }

                BuriedPointRequest.send(url, json.toString(), new BuriedPointRequest.BuriedPointListener() {
                    @Override
                    public void onSuccess() {
                        TBVivaLogUtil.d("WMJsonRequest onSuccess");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        TBVivaLogUtil.d("WMJsonRequest onErrorResponse:" + error.toString());
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the controller to no status and no ready ads, and clears each listed strategy's
     * ready mark. Strategies and failures are kept.
     */
    protected void resetLoadState() {
        status = AdStatus.AdStatusNone;
        readyStrategies.clear();
        readyTimestamp = 0;
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
            }
        }
    }

    /**
     * Adapter-level and controller-level click points are sent at once. The listener runs later on
     * the main thread, after reportAdState for this strategy.
     */
    @Override
    public void adapterDidAdClick(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
        reportAdapterPoint("click", adRequest, adAdapter, strategy, null);
        PointReporter.report("click", adRequest, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;
                    p.setScene_id(sceneId);
                    p.setScene_desc(sceneDesc);
                    p.setLoad_id(loadId);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdClicked(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
        reportAdapterPoint("close", adRequest, adAdapter, strategy, null);
        // The closed adapter leaves AdapterPool, and readyTimestamp is zeroed so the shown ad is
        // not taken as a cached ready one.
        AdapterPool.getInstance().remove(adAdapter);
        readyTimestamp = 0;
        PointReporter.report("close", adRequest, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;
                    p.setLoad_id(loadId);
                    p.setScene_id(sceneId);
                    p.setScene_desc(sceneDesc);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdClosed(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidFailToLoadAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy, final TBVivaAdapterError error) {
        TBVivaLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportErrorPoint(strategy, "ready", error.getErrorCode() , error.getExternalErrorCode() , error.getMessage());

        if (biddingCallback != null) {
            biddingCallback.onPriceFailure(strategy, error);
            return;
        }

        reportAdapterPoint("request_result", adRequest, adAdapter, strategy, error);

        // Cancels this strategy's channel timer, records the failure under "name-placementId" and
        // asks the loader for a backup strategy.
        mainHandler.removeMessages(channelTimeoutWhat, strategy);
        failedStrategies.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if (strategyLoader != null) {
            strategyLoader.loadBackup(strategy);
        }
        // No-fill is declared only while still loading, once the failure count equals the strategy
        // count. Example: with 3 strategies, failures from A and B give 2 of 3 and the load
        // continues; a failure from C gives 3 of 3. If one strategy already succeeded the status
        // is ready, so later failures end nothing.
        if (failedStrategies.keySet().size() == strategies.size() && status == AdStatus.AdStatusLoading) {
            readyTimestamp = 0;
            resetLoadState();
            mainHandler.removeMessages(channelTimeoutWhat);
            mainHandler.removeMessages(loadTimeoutWhat);

            TBVivaError loadErr = TBVivaError.ERROR_AD_NO_FILL;

            // The no-fill message carries the JSON of all collected failures. The map is cleared
            // after serializing so the next load starts fresh.
            loadErr.setMessage(serializeFailed());
            failedStrategies.clear();
            reportNoFill(strategy, loadId, adRequest, loadErr.getErrorCode());
            postLoadFail(loadErr);
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy, final TBVivaAdapterError error) {
        try {

            reportAdapterPoint("request_result", adRequest, adAdapter, strategy, error);
            TBVivaError adError = TBVivaError.ERROR_AD_PLAY;
            Map<String, TBVivaAdapterError> notifies = new HashMap<>();
            notifies.put(strategy.getName(), error);
            adError.setMessage(JSONSerializer.Serialize(notifies));
            reportErrorPoint(strategy, "play",  error.getErrorCode() , error.getExternalErrorCode() , error.getMessage());
            notifyPlayError(adError);
        } catch (Exception e) {
            TBVivaError adError = TBVivaError.ERROR_AD_PLAY;
            adError.setMessage(e.getMessage());
            notifyPlayError(adError);
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadAdSuccessAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
        TBVivaLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        reportAdapterPoint("request_result", adRequest, adAdapter, strategy, null);
        if (biddingCallback != null) {
            return;
        }
        // After the price round, its channel timer is cancelled and the strategy is marked ready
        // with the adapter's ready time.
        mainHandler.removeMessages(channelTimeoutWhat, strategy);
        if (adAdapter != null) {
            strategy.setReady(adAdapter.getAdapterReadyTime());
        }
        PointReporter.report("ready", adRequest, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind p = (PointEntityWind) point;
                    p.setLoad_id(loadId);
                    if (loadConfig != null) {
                        p.setLoad_model(String.valueOf(loadConfig.loadModel));
                        p.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                }
            }
        });
        // After the ready points are reported, the loader is stopped so no more strategies start,
        // and the strategy is added to readyStrategies.
        reportReadyAdapter(adRequest, strategies, strategy, loadId);
        if (strategyLoader != null) {
            strategyLoader.stop();
        }
        if (readyStrategies != null) {
            readyStrategies.put(strategy.getADStrategyID(), strategy);
        }
        // Only the move from loading to ready notifies the listener. Later successes in the same
        // load just add to readyStrategies. A success after a timeout reset set the status to none
        // is recorded but never announced.
        if (status == AdStatus.AdStatusReady) {
            TBVivaLogUtil.d("has send notify videoAd load success, don't do again");
            return;
        }

        if (status != AdStatus.AdStatusLoading) {
            TBVivaLogUtil.d("not do videoAd load ad");
            return;
        }
        status = AdStatus.AdStatusReady;
        mainHandler.removeMessages(loadTimeoutWhat);
        // This timestamp starts the expiry window that loadAd checks; the overall timeout is
        // cancelled just before it.
        readyTimestamp = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy, String price) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        if (biddingCallback != null) {
            biddingCallback.onPriceSuccess(strategy, price);
        }
    }

    @Override
    public void adapterDidPlayEndAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdPlayEnd(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidRewardAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy, final boolean reward) {
        TBVivaLogUtil.d("adapterDidRewardAd() called with: strategy = [" + strategy.getName() + "], isReward = [" + reward + "]");

        if (reward) {
            PointReporter.report("reward", adRequest, strategy, new PointReporter.PointFiller() {
                @Override
                public void fill(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind p = (PointEntityWind) point;
                        p.setScene_id(sceneId);
                        p.setScene_desc(sceneDesc);
                        p.setLoad_id(loadId);
                    }
                }
            });
            sendRewardCallback(strategy);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(adRequest, strategy);
                if (playListener != null) {
                    TBVivaRewardInfo rewardInfo = new TBVivaRewardInfo(reward, loadId, adRequest.getUserId());
                    playListener.onVideoAdReward(adInfo, rewardInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidSkipAd(TBVivaAdBaseAdapter adAdapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidStartPlayingAd(final TBVivaAdBaseAdapter adAdapter, final ADStrategy strategy) {
        reportAdapterPoint("impression", adRequest, adAdapter, strategy, null);

        FrequencyDao.getInstance().insert(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));

        if (readyStrategies.containsKey(strategy.getADStrategyID())) {
            readyStrategies.remove(strategy.getADStrategyID());
        }

        reportPoint("start", strategy);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAdState(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdPlayStart(adInfo);
                }
            }
        });
    }
}
