/*
 * Runs one splash ad placement on Android. load() filters the request and starts a
 * header-bidding/waterfall controller, which hands each strategy to loadStrategy; the
 * TBVivaAdConnector adapter callbacks then move status from Loading to Ready, then Playing, and
 * back to None. Two main-thread Handler messages bound the wait: an overall load timeout and a
 * per-channel timeout keyed by the strategy object. On the first successful load the ad is shown
 * at once when autoShow is set; otherwise the caller shows it later with showInContainer after
 * loadIfStale. The bidListener field marks a bidding phase, during which load results go to the
 * price callback instead of the waterfall.
 */
package com.renberix.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.sdk.common.utils.Dips;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.HeaderBidController;
import com.renberix.sdk.bidding.LoadConfig;
import com.renberix.sdk.bidding.SdkSettings;
import com.renberix.sdk.bidding.FrequencyDao;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.report.AdapterPool;
import com.renberix.sdk.report.AdapterResolver;
import com.renberix.sdk.report.PointReporter;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Owns the load, show and teardown cycle for a single TBVivaSplashRequest and receives every
 * adapter event for it through TBVivaAdConnector; status, strategies, loadConfig and adInfo come
 * from AdControllerBase.
 */
public class SplashAdController extends AdControllerBase implements TBVivaAdConnector {

    /**
     * Callbacks to the app; load success and failure are delivered by placement id, while present,
     * click and close carry the base class adInfo.
     */
    public interface SplashListener {
        void onSplashAdSuccessLoad(String placementId);

        void onSplashAdFailToLoad(TBVivaError error, String placementId);

        void onSplashAdSuccessPresent(AdInfo adInfo);

        void onSplashAdClicked(AdInfo adInfo);

        void onSplashClosed(AdInfo adInfo, TBVivaSplashEye splashEye);
    }

    /**
     * Copied from the request in the constructor; when true, resetState leaves a caller-supplied
     * overlay visible unless this controller created it.
     */
    private boolean disableAutoHide;
    /**
     * Overall load timeout in seconds, taken from SdkSettings per placement; also written into
     * each strategy's options as "load_timeout".
     */
    private int loadTimeout;
    /**
     * Regenerated as a random UUID on every startLoader call and stamped onto the request, the
     * strategies and every reported point, so events of one load attempt can be grouped.
     */
    private String loadId = "";
    /**
     * True means the first successful load shows the ad immediately; loadIfStale clears it for a
     * manual show, and resetState restores it to true.
     */
    private boolean autoShow = true;
    private final Activity activity;
    private TBVivaSplashRequest request;
    /**
     * True when this controller created the overlay parent itself (decor view or branded layout),
     * so resetState hides it even with disableAutoHide.
     */
    private boolean ownsOverlay = false;
    private RelativeLayout overlayView;

    /**
     * Container the adapters load into and the plain overlay is added to; kept across loads when
     * load is called with null.
     */
    private ViewGroup rootView;
    private SplashListener listener;
    /**
     * Per-load failures keyed by "name-placementId"; a repeated failure of the same key overwrites
     * rather than adds, so the no-fill count counts each channel once.
     */
    private Map<String, TBVivaAdapterError> channelErrors;
    /**
     * Strategies whose adapter reported a successful load in this attempt; findReadyStrategy only
     * picks from these.
     */
    private List<ADStrategy> readyStrategies;
    /**
     * Wall-clock millis of the transition to Ready, or 0 when nothing is ready; loadIfStale
     * compares it with the ready expiry setting.
     */
    private long readyTime;
    /**
     * Guards reportSplashError so the failure callback is not delivered twice for one load; load()
     * clears it at the start of each attempt.
     */
    private boolean errorReported = false;

    /**
     * Set to 1 when the request has no app description, which shrinks the app info row and skips
     * the description view.
     */
    private int descMissing;
    /**
     * Area above the bottom bar in the branded layout; when present, showAd renders the ad here
     * instead of the whole overlay.
     */
    private RelativeLayout contentView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    /**
     * Created once in startLoader and reused for later loads; it decides the strategy order and
     * drives bidding and backups.
     */
    private HeaderBidController loader;
    /**
     * Non-null only while the loader is collecting bid prices; load success and failure callbacks
     * check it to tell a price request from a waterfall load.
     */
    private HeaderBidController.PriceCallback bidListener;

    /**
     * The icon may be the system default icon when the app declares none; addIconView still checks
     * it for null.
     */
    private Drawable loadAppIcon(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadIcon(context.getPackageManager());
    }

    /**
     * Builds the branded splash screen directly on the window's decor view: an invisible
     * full-screen overlay with contentView on top and a 100dp white bottom bar holding the app
     * icon, title and optional description. Because the overlay is attached to the decor view and
     * not to rootView, ownsOverlay is set so resetState always hides it. The overlay stays
     * invisible until showAd makes it visible, after the ad content has been placed.
     */
    private void buildAdLayout(Activity activity) {
        ownsOverlay = true;
        overlayView = new RelativeLayout(activity);
        overlayView.setVisibility(View.INVISIBLE);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup parent = ((ViewGroup) activity.getWindow().getDecorView());
        parent.addView(overlayView, params);
        RelativeLayout bottomView = new RelativeLayout(activity);
        bottomView.setId(ClientMetadata.generateViewId());

        contentView = new RelativeLayout(activity);
        contentView.setId(ClientMetadata.generateViewId());

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // contentView is pinned from the top down to the bottom bar's top edge, so the ad never
        // draws under the branding; this needs bottomView's id, which is why the id is generated
        // first.
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentParams.addRule(RelativeLayout.ABOVE, bottomView.getId());
        bottomView.setBackgroundColor(Color.WHITE);

        float bottomViewHeight;
        // The app info row is 60dp tall with the title only and 80dp with a description, e.g. at
        // density 3.0 that is 180px versus 240px, always inside the fixed 100dp bottom bar.
        if (TextUtils.isEmpty(request.getAppDesc())) {
            descMissing = 1;
            bottomViewHeight = 60;
        } else {
            bottomViewHeight = 80;
        }
        RelativeLayout appInfoLayout = new RelativeLayout(activity);
        //add Icon
        addIconView(appInfoLayout, bottomViewHeight);
        //add title and desc
        LinearLayout tdLinearLayout = new LinearLayout(activity);
        tdLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addTitleView(tdLinearLayout, request.getAppTitle());
        // 10dp is used both as the gap between the icon and the text column and as the gap between
        // title and description.
        int margin = Dips.asIntPixels(10f, activity);
        if (descMissing != 1) {
            addDescView(tdLinearLayout, request.getAppDesc(), margin);
        }
        RelativeLayout.LayoutParams tdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tdParams.leftMargin = margin;
        tdParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        tdParams.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
        appInfoLayout.addView(tdLinearLayout, tdParams);
        // The row is only as wide as its contents and is centred in the bottom bar, so short
        // titles stay centred horizontally.
        RelativeLayout.LayoutParams appInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Dips.dipsToIntPixels(bottomViewHeight, activity));
        appInfoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomView.addView(appInfoLayout, appInfoParams);

        overlayView.addView(contentView, contentParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dips.dipsToIntPixels(100, activity));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayView.addView(bottomView, bottomParams);
    }

    /**
     * Title text in 25sp grey, cut off with an ellipsis when it is too long; includeFontPadding is
     * off so the single line sits tight against the description below.
     */
    private void addTitleView(LinearLayout parent, String title) {
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setId(ClientMetadata.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#535353"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
        titleView.setMaxEms(10);//设置最大显示字符长度
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();//设置显示单行
        titleView.setPadding(0, 0, 0, 0);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(titleView, titleParams);
    }

    /**
     * Description text in 15sp light grey, up to 20 ems on one ellipsized line, separated from the
     * title by the given top margin.
     */
    private void addDescView(LinearLayout parent, String desc, int topMargin) {
        descView = new TextView(activity);
        descView.setText(desc);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.parseColor("#aaaaaa"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        descView.setMaxEms(20);//设置最大显示字符长度
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();//设置显示单行
        descView.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = topMargin;
        descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(descView, descParams);
    }

    /**
     * The icon is a square whose side equals the app info row height (60dp or 80dp), stretched
     * with FIT_XY to fill it.
     */
    private void addIconView(RelativeLayout parent, float bottomViewHeight) {
        iconView = new ImageView(activity);
        iconView.setId(ClientMetadata.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = loadAppIcon(activity);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(bottomViewHeight, activity), Dips.dipsToIntPixels(bottomViewHeight, activity));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        parent.addView(iconView, iconParams);
    }

    /**
     * These are Handler message codes, not delays; the actual delays are computed in beginLoad and
     * loadChannelAd.
     */
    private final int LOAD_TIME_OUT = 1000;
    private final int CHANNEL_TIME_OUT = 2000;
    /**
     * Runs on the main looper, so timeouts, adapter loads and listener callbacks posted here all
     * execute on the UI thread in post order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Overall timeout: the handler first tries one more strategy from the base class;
                // if there is none or loadStrategy returns false, the load is ended with a timeout
                // error, the loader is stopped and the ready report is sent before the failure
                // callback.
                case LOAD_TIME_OUT:
                    TBVivaLogUtil.e("splash load timeout");
                    ADStrategy strategy = getNextStrategy();
                    if (strategy == null || !loadStrategy(strategy)) {
                        trackErrorEvent(null, "ready",
                                TBVivaError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(),
                                "",
                                TBVivaError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                        status = AdStatus.AdStatusClose;
                        if (loader != null) {
                            loader.stop();
                        }
                        reportReady(request, strategies, loadId);
                        reportSplashError(TBVivaError.ERROR_LOAD_AD_TIME_OUT, request.getPlacementId());
                    }
                    break;
                // Per-channel timeout: the message object is the strategy that was loading, so the
                // timeout is fed through the normal failure path and counts toward no-fill or
                // triggers a backup.
                case CHANNEL_TIME_OUT:
                    try {
                        Object obj = msg.obj;
                        if (obj instanceof ADStrategy) {
                            ADStrategy adStrategy = (ADStrategy) obj;
                            TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                            adapterDidFailToLoadAd(null, adStrategy, error);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
            }
        }
    };

    /**
     * Starts one load attempt: resets the per-attempt lists, arms the overall timeout and hands
     * off to startLoader. The timeout is computed as the placement's count limit in seconds, e.g.
     * a limit of 5 gives a 5000 ms delay; any earlier pending timeout is removed first so only one
     * is armed.
     */
    private void beginLoad(ViewGroup viewGroup) {
        if (viewGroup != null) {
            rootView = viewGroup;
        }
        status = AdStatus.AdStatusLoading;

        ClientMetadata.setUserId(request.getUserId());
        loadTimeout = SdkSettings.getInstance().getCountLimit(request.getPlacementId());
        handler.removeMessages(LOAD_TIME_OUT);
        handler.sendEmptyMessageDelayed(LOAD_TIME_OUT, loadTimeout * 1000L);

        // The lists must be cleared before startLoader, since the loader may call back
        // synchronously and add ready or failed strategies for the new attempt.
        strategies.clear();
        readyStrategies.clear();
        channelErrors.clear();

        readyTime = 0;

        startLoader();
    }

    /**
     * Used in milliseconds when a strategy has no channel_timeout of its own.
     */
    private long defaultChannelTimeout = 3000;

    /**
     * Arms a timeout for this strategy and posts the adapter load to the main thread. The delay is
     * channel_timeout seconds times 1000, e.g. 4 gives 4000 ms, or defaultChannelTimeout (3000 ms)
     * when it is 0. Because the message object is the strategy, later removeMessages calls with
     * the same strategy cancel only this channel's timeout.
     */
    private void loadChannelAd(ADStrategy strategy, TBVivaAdBaseAdapter adapter) {
        // 移除渠道之前的channelTimeout消息，避免复用时重复addchannelTimeout 消息
        handler.removeMessages(CHANNEL_TIME_OUT, strategy);
        Message channelTimeoutMessage = Message.obtain(handler, CHANNEL_TIME_OUT, strategy);
        if (strategy.getChannel_timeout() != 0) {
            handler.sendMessageDelayed(channelTimeoutMessage, strategy.getChannel_timeout() * 1000);
        } else {
            handler.sendMessageDelayed(channelTimeoutMessage, defaultChannelTimeout);
        }

        // The adapter is registered in the pool before loading so resetState can remove and
        // destroy it later.
        AdapterPool.getInstance().add(adapter);

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadInnerAd(activity, rootView, request, strategy, false);
            }
        });
    }

    /**
     * Reports an error point of the given type ("ready", "play" or "load" in this class) and
     * stamps the current loadId; strategy may be null for errors that are not tied to a channel.
     */
    private void trackErrorEvent(final ADStrategy strategy, final String type, final int errCode, final String thirdErrorCode, final String message) {
        PointReporter.reportError("error", type, request, strategy, errCode, thirdErrorCode, message, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);
                }
            }
        });
    }

    /**
     * Reports a lifecycle point with ecpm and play index from the strategy, so strategy must not
     * be null; loadConfig fields are only added once the loader has delivered its strategies.
     */
    private void trackEvent(final String eventType, final ADStrategy strategy) {
        PointReporter.report(eventType, request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setEcpm(String.valueOf(strategy.getEcpm()));
                    pointEntityWind.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (loadConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(loadConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * Reports the per-channel load point. load_type is "0" for auto-show and "1" for manual show;
     * is_minor is "1" when the user is not an adult, and is_unpersonalized is "1" when
     * personalized ads are off.
     */
    private void trackLoadEvent(final ADStrategy strategy) {
        PointReporter.report("load", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setLoad_type(autoShow ? "0" : "1");
                    pointEntityWind.setIs_out_sdk("1");
                    if (loadConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(loadConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                    HashMap<String, String> optionMap = new HashMap<>();
                    optionMap.put("is_minor", ConsentManager.getInstance().isAdult() ? "0" : "1");
                    optionMap.put("is_unpersonalized", ConsentManager.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    pointEntityWind.setOptions(optionMap);
                }
            }
        });
    }

    /**
     * Displays the best ready strategy. It picks the strategy, builds the overlay (hiding system
     * UI unless the ad goes into a caller container without branding), makes the overlay visible,
     * clears the strategy's ready mark so it is not reused, and posts the adapter's show call. If
     * no adapter is ready it reports ERROR_AD_NOT_READY, which also resets the controller.
     */
    private void showAd() {
        // Cleared first because addOverlayLayout decides ownership again for this show.
        ownsOverlay = false;
        final ADStrategy strategy = findReadyStrategy();
        TBVivaAdBaseAdapter adapter = getAdapter(strategy);
        if (adapter == null) {
            trackErrorEvent(null, "play", TBVivaError.ERROR_AD_NOT_READY.getErrorCode(), "", TBVivaError.ERROR_AD_NOT_READY.getMessage());
            reportSplashError(TBVivaError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }
        // Full-screen UI is skipped only when there is no app title and the caller gave a
        // container; the branded layout and the decor-view fallback both hide system bars.
        if (TextUtils.isEmpty(request.getAppTitle()) && rootView != null) {
        } else {
            hideSystemUi();
        }
        addOverlayLayout();
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        strategy.resetReady();
        readyTime = 0;
        trackEvent("vopen", strategy);

        // showInnerAd runs after this method returns, so status is already Playing when the
        // adapter starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentView != null) {
                    adapter.showInnerAd(activity, contentView, strategy);
                } else {
                    adapter.showInnerAd(activity, overlayView, strategy);
                }
            }
        });
        status = AdStatus.AdStatusPlaying;
    }

    /**
     * Loads one strategy and reports how it went. Failures to resolve, create or validate the
     * adapter, and any exception, go through adapterDidFailToLoadAd, so they count toward no-fill.
     * It returns true only when an already loaded bidding adapter (hb and bid_type both 1) is
     * reused and reported ready at once; a normal load started through loadChannelAd returns false
     * because its result arrives later via the callbacks.
     */
    private boolean loadStrategy(ADStrategy strategy) {
        try {
            // Marked as loaded before any checks so the loader treats it as tried even if the
            // adapter turns out to be missing.
            strategy.setLoaded(true);
            String path = AdapterResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(path)) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                adapterDidFailToLoadAd(null, strategy, error);
                return false;
            }
            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, path, this);
            if (adapter == null) {
                TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                adapterDidFailToLoadAd(null, strategy, error);
                return false;
            }
            TBVivaAdapterError validateAdapterError = checkAdapter(adapter, strategy);
            if (validateAdapterError != null) {
                adapterDidFailToLoadAd(adapter, strategy, validateAdapterError);
                return false;
            }
            request.setLoadId(loadId);
            strategy.setSG_load_id(loadId);
            strategy.getOptions().put("load_timeout",loadTimeout);
            trackLoadEvent(strategy);
            reportAdapterLoad(request, adapter, strategy, loadId);
            reportAdapterPoint("request", request, adapter, strategy, null);
            if (strategy.getHb() == 1 && strategy.getBid_type() == 1 && adapter.isLoadSuccess()) {
                TBVivaLogUtil.i("Load复用已经Load成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                adapterDidLoadAdSuccessAd(adapter, strategy);
                return true;
            } else {
                loadChannelAd(strategy, adapter);
            }
            return false;
        } catch (Throwable ex) {
            adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), ex.getMessage()));
            return false;
        }

    }

    /**
     * Assigns a new loadId, reports the load request, then asks the loader to run. The listener
     * bridges loader events into this controller: bid tokens and prices come from the adapters,
     * strategy start and end map to loadStrategy and a frequency-filter failure, and
     * onStrategiesLoaded installs the final strategy list and loadConfig.
     */
    private void startLoader() {
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        reportLoadRequest(request);

        if (loader == null) {
            loader = new HeaderBidController(new HeaderBidController.ControllerListener() {
                @Override
                public Map<String, String> buildBidOptions(ADStrategy strategy) {
                    return loadBidToken(strategy);
                }

                @Override
                public void onBidError(TBVivaError error, String msg) {
                    // A bid error ends the bidding phase before the failure is reported.
                    if (bidListener != null) {
                        bidListener = null;
                    }
                    reportSplashError(error, request.getPlacementId());
                }

                @Override
                public void requestPrice(ADStrategy strategy, HeaderBidController.PriceCallback listener) {
                    // Setting bidListener switches the success and failure callbacks into price
                    // mode until the strategies are loaded or bidding fails.
                    bidListener = listener;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void onBidResult(ADStrategy strategy, String price) {
                    notifyBiddingResult(strategy, price);
                }

                @Override
                public void onStrategiesLoaded(List<ADStrategy> strategies, LoadConfig loadConfig) {
                    if (bidListener != null) {
                        bidListener = null;
                    }
                    // Replaces the list cleared in beginLoad; the no-fill check in
                    // adapterDidFailToLoadAd compares against this list's size.
                    SplashAdController.this.strategies = strategies;
                    SplashAdController.this.loadConfig = loadConfig;
                }

                @Override
                public void onStrategyStarted(ADStrategy strategy) {
                    TBVivaLogUtil.i(TBVivaLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    loadStrategy(strategy);
                }

                @Override
                public void onStrategyEnded(ADStrategy strategy) {
                    adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }
            });
        }
        loader.load(request, 2);
    }

    /**
     * Creates the layer the ad is drawn into. With an app title the branded layout is built on the
     * decor view; otherwise a plain invisible full-screen RelativeLayout is added to rootView,
     * falling back to the decor view, which this controller then owns.
     */
    private void addOverlayLayout() {
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            buildAdLayout(activity);
            return;
        }
        if (rootView == null) {
            ownsOverlay = true;
            rootView = (ViewGroup) activity.getWindow().getDecorView();
        }
        overlayView = new RelativeLayout(activity);
        overlayView.setVisibility(View.INVISIBLE);
        overlayView.setId(ClientMetadata.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(overlayView, layoutParams);
    }

    /**
     * On API 19 and above the window goes immersive with the navigation bar hidden and the status
     * bar removed by FLAG_FULLSCREEN; older versions keep their system bars.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Serializes the collected channel errors as a list of single-entry maps, e.g. two failures
     * give [{"A-1": "..."}, {"B-2": "..."}]; the order follows HashMap iteration, not failure
     * order.
     */
    private String buildErrorJson() {
        List<Map<String, String>> errors = new ArrayList<>();
        for (String key : channelErrors.keySet()) {
            Map<String, String> errItem = new HashMap<>();
            errItem.put(key, channelErrors.get(key).toString());
            errors.add(errItem);
        }

        return JSONSerializer.Serialize(errors);
    }

    /**
     * Cancels the overall timeout, posts the failure callback to the main thread and resets the
     * controller right away. errorReported is only set inside the posted runnable, after
     * resetState has already cleared it, and only when a listener exists.
     */
    private void reportSplashError(final TBVivaError error, final String placementId) {
        TBVivaLogUtil.e("onSplashError: " + error + " :placementId: " + placementId);
        if (!errorReported) {
            handler.removeMessages(LOAD_TIME_OUT);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        errorReported = true;
                        listener.onSplashAdFailToLoad(error, placementId);
                    }
                }
            });
            resetState();
        }
    }

    /**
     * Returns the controller to idle. It clears readiness and the error flag, hides the overlay
     * when auto-hide is allowed or this controller created it, and destroys and unpools the
     * adapter of every strategy before releasing base class state. The listener and loader are
     * kept, so the same controller can load again.
     */
    private void resetState() {
        readyTime = 0;
        status = AdStatus.AdStatusNone;
        autoShow = true;
        errorReported = false;
        if ((!disableAutoHide || ownsOverlay) && overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
                TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                if (adapter != null) {
                    TBVivaLogUtil.i(TBVivaLogUtil.TAG, "controller destroy adAdapter destroy:" + adapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adapter);
                    adapter.destroy();
                }
            }
        }
        releaseBase();
    }

    /**
     * Collections are created here because beginLoad clears them without null checks;
     * disableAutoHide is read once from the request.
     */
    public SplashAdController(Activity activity, TBVivaSplashRequest request, SplashListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        disableAutoHide = this.request.isDisableAutoHideAd();
        strategies = new ArrayList<>();
        channelErrors = new HashMap<>();
        readyStrategies = new ArrayList<>();
        readyTime = 0;
    }

    /**
     * Creates an adapter for the strategy and asks it for bidding parameters under the current
     * loadId. It returns null when no adapter class is known, no adapter can be created, or
     * anything throws, leaving the loader to handle a missing token.
     */
    public Map<String, String> loadBidToken(ADStrategy strategy) {
        try {
            TBVivaLogUtil.i("adapterLoadBidToken: " + strategy.getName());
            String path = AdapterResolver.getAdapterClassName(strategy);
            if (!TextUtils.isEmpty(path)) {
                TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, path, this);
                if (adapter == null) {
                    return null;
                }
                request.setLoadId(loadId);
                strategy.setSG_load_id(loadId);
                return adapter.loadBidding(activity, request, strategy);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for a fresh load. It fails at once when there is no activity, otherwise runs the
     * base class filter; only WindFilterKeepGoing starts loading, and every other result is
     * reported as a specific error through reportSplashError.
     */
    public void load(ViewGroup viewGroup) {
        errorReported = false;
        if (activity == null) {
            // The failure callback is sent with an empty placement id for this case.
            reportSplashError(TBVivaError.ERROR_AD_REQUEST, "");
            trackErrorEvent(null, "load", TBVivaError.ERROR_AD_REQUEST.getErrorCode(), "", "Activity is null");
            return;
        }
        FilterResult filterResult = applyFilter(request);
        switch (filterResult) {
            case WindFilterGdpr: {
                TBVivaLogUtil.e("WindFilterGdpr");
                reportSplashError(TBVivaError.ERROR_GDPR_DENIED, request.getPlacementId());
            }
            break;
            case WindFilterInit: {
                TBVivaLogUtil.e("WindFilterInit");
                reportSplashError(TBVivaError.ERROR_NOT_INIT, request.getPlacementId());
            }
            break;
            case WindFilterParameter: {
                TBVivaLogUtil.e("WindFilterParameter");
                reportSplashError(TBVivaError.ERROR_AD_REQUEST, "");
            }
            break;
            case WindFilterLoadingBreak: {
                TBVivaLogUtil.e("WindFilterLoadingBreak " + request.getPlacementId());
                reportSplashError(TBVivaError.ERROR_AD_LOAD_FAIL_LOADING, request.getPlacementId());
            }
            break;
            case WindFilterLoadInterval: {
                TBVivaLogUtil.e("WindFilterLoadInterval " + request.getPlacementId());
                reportSplashError(TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL, request.getPlacementId());
            }
            break;
            case WindFilterKeepGoing: {
                TBVivaLogUtil.i("WindFilterKeepGoing");
                beginLoad(viewGroup);
            }
            break;
        }
    }


    @Override
    public void notifyBiddingResult(ADStrategy strategy, String price) {
        try {
            TBVivaLogUtil.i("notifyBiddingResult: " + strategy.getName());
            String path = AdapterResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(path)) return;
            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, path, this);
            if (adapter != null) {
                adapter.notifyBiddingResult(false, strategy, price);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void adapterDidAdClick(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterPoint("click", request, adapter, strategy, null);
        reportAdState(request, strategy);
        if (listener != null) {
            listener.onSplashAdClicked(adInfo);
        }
        PointReporter.report("click", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    ((PointEntityWind) pointEntity).setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterPoint("close", request, adapter, strategy, null);
        reportAdState(request, strategy);
        if (listener != null) {
            listener.onSplashClosed(adInfo, adapter.getSplashEyeAd());
        }
        PointReporter.report("close", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);

                }
            }
        });
        resetState();
    }

    @Override
    public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error) {
        TBVivaLogUtil.e("adapterDidFailToLoadAd: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        // Logged before the bidding check so price failures are also recorded as ready errors.
        trackErrorEvent(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        if (bidListener != null) {
            bidListener.onPriceFailure(strategy, error);
            return;
        }
        reportAdapterPoint("request_result", request, adapter, strategy, error);

        handler.removeMessages(CHANNEL_TIME_OUT, strategy);

        if (status != AdStatus.AdStatusReady && status != AdStatus.AdStatusClose) {
            if (status != AdStatus.AdStatusLoading) {
                TBVivaLogUtil.i("not do splashAd load ad");
                return;
            }
            channelErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "loadErrorADStrategy: " + channelErrors.size());
            if (channelErrors.size() >= strategies.size()) {
                handler.removeMessages(CHANNEL_TIME_OUT);
                handler.removeMessages(LOAD_TIME_OUT);
                TBVivaError err = TBVivaError.ERROR_AD_NO_FILL;
                // setMessage writes to the shared TBVivaError.ERROR_AD_NO_FILL object, so its
                // message holds this load's channel error JSON until another call sets it.
                err.setMessage(buildErrorJson());
                reportNoFill(strategy, loadId, request, err.getErrorCode());
                reportSplashError(err, request.getPlacementId());
            } else {
                //load next channel
                if (loader != null) {
                    loader.loadBackup(strategy);
                }
            }
        } else {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "splash ad has ready or closed");
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error) {
        reportAdapterPoint("request_result", request, adapter, strategy, error);
        TBVivaError playError = TBVivaError.ERROR_AD_PLAY;
        String message = String.format("{error_code: %s, message: %s}", error.getErrorCode(), error.getMessage());
        TBVivaLogUtil.e("adapterDidFailToPlayingAd: " + message);
        playError.setMessage(message);
        trackErrorEvent(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        reportSplashError(playError, request.getPlacementId());
    }

    @Override
    public void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, final ADStrategy strategy) {
        TBVivaLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + bidListener);
        reportAdapterPoint("request_result", request, adapter, strategy, null);
        if (bidListener != null) return;
        handler.removeMessages(CHANNEL_TIME_OUT, strategy);
        PointReporter.report("ready", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);
                    if (loadConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(loadConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(loadConfig.concurrentCount));
                    }
                }
            }
        });
        reportReadyAdapter(request, strategies, strategy, loadId);
        if (loader != null) {
            loader.stop();
        }
        if (adapter != null) {
            strategy.setReady(adapter.getAdapterReadyTime());
            readyStrategies.add(strategy);
        }

        if (status == AdStatus.AdStatusReady || status == AdStatus.AdStatusClose) {
            TBVivaLogUtil.i("has send notify splashAd load success,F don't do again");
            return;
        }
        if (status != AdStatus.AdStatusLoading) {
            TBVivaLogUtil.i("not do splashAd load ad");
            return;
        }
        status = AdStatus.AdStatusReady;
        handler.removeMessages(LOAD_TIME_OUT);
        readyTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSplashAdSuccessLoad(request.getPlacementId());
        }
        // For these channel ids the ad is always shown immediately, even after loadIfStale turned
        // autoShow off.
        if (strategy.getChannel_id() == 25 || strategy.getChannel_id() == 23) {
            autoShow = true;
        }
        if (autoShow) {
            showAd();
        }
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, ADStrategy strategy, String price) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        if (bidListener != null) {
            bidListener.onPriceSuccess(strategy, price);
        }
    }

    @Override
    public void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, boolean verify) {

    }

    @Override
    public void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        PointReporter.report("skip", request, strategy, new PointReporter.PointFiller() {
            @Override
            public void fill(Object pointEntity) {
                if (pointEntity instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) pointEntity;
                    pointEntityWind.setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy) {
        reportAdapterPoint("impression", request, adapter, strategy, null);
        reportAdState(request, strategy);
        FrequencyDao.getInstance().insert(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        trackEvent("start", strategy);
        if (listener != null) {
            listener.onSplashAdSuccessPresent(adInfo);
        }
    }

    /**
     * Loads for a manual show, reusing a still-valid ready ad. autoShow is turned off first so a
     * new load does not show on success. When ready, the ad is reused if it became ready less than
     * readyExpireMillis ago, e.g. ready at 10000 with an expiry of 1800000 stays valid until
     * 1810000; the success callback is then posted without a new load. Otherwise load(null) starts
     * over with the previous container.
     */
    public void loadIfStale() {
        autoShow = false;
        if (isReady()) {
            long readyExpireTime = SdkSettings.getInstance().getReadyExpireMillis();
            boolean stillValid = System.currentTimeMillis() - readyTime < readyExpireTime;
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "---------loadAdOnly--------已ready广告是否在有效期:" + readyExpireTime);
            if (stillValid) {
                reportCachedHit(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdSuccessLoad(request.getPlacementId());
                        }
                    }
                });
                return;
            }
        }
        load(null);
    }

    /**
     * Shows an ad loaded through loadIfStale. It does nothing while autoShow is on, since that ad
     * was already shown on load. It reports ERROR_AD_NOT_READY, which resets the controller,
     * unless status is Ready. A non-null container replaces rootView before showing.
     */
    public void showInContainer(ViewGroup viewGroup) {
        if (autoShow) {
            return;
        }
        if (status != AdStatus.AdStatusReady) {
            trackErrorEvent(null, "play", TBVivaError.ERROR_AD_NOT_READY.getErrorCode(), "", TBVivaError.ERROR_AD_NOT_READY.getMessage());
            reportSplashError(TBVivaError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }
        if (viewGroup != null) {
            rootView = viewGroup;
        }
        showAd();
    }

    public boolean isReady() {
        // Needs both the Ready status and a strategy whose adapter still confirms it is ready, so
        // an expired or consumed ad reads as not ready.
        return status == AdStatus.AdStatusReady && findReadyStrategy() != null;
    }

    /**
     * Walks strategies in the loader's order, not in the order they became ready, and returns the
     * first one that loaded in this attempt, has not expired and whose adapter confirms it; null
     * when none qualifies.
     */
    public ADStrategy findReadyStrategy() {
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                if ((readyStrategies.contains(strategy)) && !strategy.isExpired()) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null && adapter.isReady(strategy)) return strategy;
                }
            }
        }
        return null;
    }

    /**
     * Starts a price-only load for the bidding phase: the adapter is pooled and loadInnerAd is
     * posted with the bidding flag true, and the result returns through
     * adapterDidLoadBiddingPriceSuccess or adapterDidFailToLoadAd. Missing adapters and exceptions
     * go straight to the price callback as failures, unless bidding has already ended.
     */
    public void loadBiddingPrice(ADStrategy strategy) {
        try {
            TBVivaLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String path = AdapterResolver.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(path)) {
                if (bidListener == null) return;
                bidListener.onPriceFailure(strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return;
            }
            final TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, path, this);

            if (adapter != null) {
                trackLoadEvent(strategy);
                request.setLoadId(loadId);
                strategy.setSG_load_id(loadId);
                strategy.getOptions().put("load_timeout",loadTimeout);
                AdapterPool.getInstance().add(adapter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadInnerAd(activity, rootView, request, strategy, true);
                    }
                });
            } else {
                if (bidListener == null) return;
                bidListener.onPriceFailure(strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable ex) {
            if (bidListener != null) {
                bidListener.onPriceFailure(strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), ex.getMessage()));
            }
        }
    }
}
