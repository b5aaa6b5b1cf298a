/*
 * Runs one ad placement load: it fetches the placement's strategy list from the strategy server,
 * can run a client-side price round for header-bidding sources, sends the same request again with
 * the bids it collected, and then hands the final list to a play policy. When a response has
 * bidding enabled, sources priced on the client are asked for prices through the listener. Other
 * header-bidding sources add listener-built options, and both kinds of result go into
 * headerBiddings. A main-looper Handler starts each price round and fires its timeout, and the
 * price callbacks end the round early once every source has answered. A response without bidding
 * is final: it is reported, cached and passed to dispatchStrategies, which builds a policy and
 * starts it.
 */
package com.renberix.sdk.bidding;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.HeaderBidding;
import com.egrows.sdk.sdk.common.network.Networking;
import com.egrows.sdk.sdk.common.network.SGVivaRequestUtil;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.report.PointReporter;
import com.renberix.sdk.report.PrefsStore;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one load at a time: load() clears the per-load lists, and stop() drops
 * handler messages and the held request. placementGroups and strategyLoaded are static, so every
 * controller shares them.
 */
public class HeaderBidController {
    /**
     * Receives outward events and also supplies prices and bid options; every direct call on it in
     * this class is guarded by a null check.
     */
    private ControllerListener listener;
    /**
     * Set at the start of load(); the report helpers skip reporting while it is null, and
     * dispatchStrategies reads its placement id.
     */
    private TBVivaAdRequest adRequest;
    /**
     * Header Bidding信息
     */
    private List<HeaderBidding> headerBiddings = new ArrayList<>();
    /**
     * 广告位策略集合
     */
    private List<ADStrategy> strategies = new ArrayList<>();
    /**
     * 请求价格时间超时标识
     */
    private boolean timedOut = false;
    /**
     * 策略配置
     */
    private LoadConfig strategyConfig;
    /**
     * 广告位分组
     */
    public static Map<String, String> placementGroups = new HashMap<>();
    /**
     * 线上策略是否加载成功
     */
    public static boolean strategyLoaded = false;
    /**
     * 当前策略执行策略
     */
    private StrategyPolicy currentPolicy;
    /**
     * 策略请求
     */
    private StrategyRequest strategyRequest;
    /**
     * 已响应价格的广告源
     */
    private List<ADStrategy> respondedStrategies = new ArrayList<>();

    /**
     * Message 1 starts a price round and message 2 ends it by timeout; because the handler runs on
     * the main looper, the requestPrice calls and the timeout callback happen on the main thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Defaults to 3000 ms; a non-zero priceTimeoutSeconds replaces it, so 2 gives
                    // 2000 ms, and 0 keeps the default.
                    int priceTimeOut = 3000;
                    if (strategyConfig != null && strategyConfig.priceTimeoutSeconds != 0){
                        priceTimeOut = strategyConfig.priceTimeoutSeconds * 1000;
                    }
                    // With no client-priced sources, message 2 is sent at once, so the round ends
                    // right away and the request is sent again.
                    if (strategies != null && strategies.size() > 0) {
                        // 标识这一次请求价格Task
                        timedOut = false;
                        // Drops a timeout left over from an earlier round so it cannot end this
                        // round early.
                        timeoutHandler.removeMessages(2);
                        timeoutHandler.sendEmptyMessageDelayed(2,priceTimeOut);
                        // Cleared before any requestPrice call, since a source that answers inside
                        // the loop must already count toward this round.
                        respondedStrategies.clear();
                        for (ADStrategy strategy : strategies) {
                            if (listener != null) {
                                listener.requestPrice(strategy,priceCallback);
                            }
                        }
                    }else{
                        timeoutHandler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    if (priceCallback != null) {
                        priceCallback.onPriceTimeout(new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(),
                                TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Collects the answers of one price round; once onPriceTimeout has set timedOut, the other two
     * callbacks ignore anything that arrives.
     */
    private PriceCallback priceCallback = new PriceCallback() {
        @Override
        public void onPriceTimeout(TBVivaAdapterError error) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG,strategies.size() + "--------PriceTimeOut---------" + respondedStrategies.size());
            // Set before reporting so answers arriving from now on are dropped instead of being
            // reported a second time.
            timedOut = true;
            // Each source without an answer is reported as a failed bid with the timeout error;
            // with 3 sources and 1 answer, 2 failure reports are sent.
            if (respondedStrategies.size() < strategies.size()) {
                for (int i=0;i < strategies.size();i++) {
                    ADStrategy strategy = strategies.get(i);
                    boolean contains = respondedStrategies.contains(strategy);
                            TBVivaLogUtil.d(TBVivaLogUtil.TAG,"--------contains---------" + contains);
                    if (!contains) {
                        reportBidFailure(strategy,error);
                    }
                }
            }
            // The request is sent again even if no source answered; headerBiddings then holds only
            // the server-side options gathered in load().
            enqueueStrategyRequest();
        }

        @Override
        public void onPriceFailure(ADStrategy strategy, TBVivaAdapterError error) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG,timedOut + "--------PriceFail---------" + error.toString());
            // A late failure was already reported by the timeout, so it is ignored here.
            if (timedOut) {
                return;
            }
            respondedStrategies.add(strategy);
            reportBidFailure(strategy,error);
            // Completion is counted by list size: when the answer count equals the number of
            // sources, the pending timeout is cancelled and the request is sent again with the
            // bids.
            if (respondedStrategies.size() == strategies.size()) {
                timeoutHandler.removeMessages(2);
                enqueueStrategyRequest();
            }
        }

        @Override
        public void onPriceSuccess(ADStrategy strategy, String price) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG,timedOut + "--------PriceSuccess---------" + price + ":" + strategy.getPlacement_id());
            if (timedOut) {
                return;
            }

            // The price string is stored as both ecpm and price on the same object that strategies
            // holds.
            strategy.setEcpm(price);
            strategy.setPrice(price);
            respondedStrategies.add(strategy);

            if (adRequest != null) {
                PointReporter.report("bid_c2c",adRequest,strategy, new PointReporter.PointFiller() {
                    @Override
                    public void fill(Object pointEntity) {
                        if (pointEntity instanceof PointEntityWind) {
                            PointEntityWind wind = (PointEntityWind) pointEntity;
                            wind.setLoad_id(adRequest.getLoadId());
                            wind.setHb_response("1");
                            if (strategy.getHbResponse() != null) {
                                wind.setHb_id(strategy.getHbResponse().getHb_id());
                            }
                        }
                    }
                });
            }
            // A client price reaches the server as a HeaderBidding entry whose options hold only
            // "price", plus the source's currency; entries built in load() carry the listener's
            // options and no currency.
            Map<String,String> options = new HashMap<>();
            options.put("price",price);
            HeaderBidding.Builder builder = new HeaderBidding.Builder();
            builder.channel_id(strategy.getChannel_id());
            builder.options(options);
            builder.cur(strategy.getCurrency());
            builder.p_id(strategy.getPlacement_id());
            headerBiddings.add(builder.build());
            if (respondedStrategies.size() == strategies.size()) {
                timeoutHandler.removeMessages(2);
                enqueueStrategyRequest();
            }
        }
    };

    public HeaderBidController(ControllerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Builds a request only when none is held, so a held one keeps its original request and
     * callback until stop(), onError or a non-bidding response clears it.
     */
    private void createStrategyRequest(TBVivaAdRequest request, StrategyRequest.StrategyCallback callback) {
        if (strategyRequest == null) {
            strategyRequest = new StrategyRequest(SdkSettings.getInstance().getStrategyRequestUrl(),request,callback);
        }
    }

    /**
     * Reports a failed client bid as "bid_c2c" with hb_response "0"; the error code and message go
     * into options only when error is non-null.
     */
    private void reportBidFailure(ADStrategy strategy,TBVivaAdapterError error) {
        if (adRequest != null) {
            PointReporter.report("bid_c2c",adRequest,strategy, new PointReporter.PointFiller() {
                @Override
                public void fill(Object pointEntity) {
                    if (pointEntity instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) pointEntity;
                        wind.setLoad_id(adRequest.getLoadId());
                        wind.setHb_response("0");
                        if (error != null) {
                            Map<String,String> options = new HashMap<>();
                            options.put("error_code",String.valueOf(error.getErrorCode()));
                            options.put("error_message",error.getMessage());
                            wind.setOptions(options);
                        }
                    }
                }
            });
        }
    }

    private void dispatchStrategies(List<ADStrategy> strategies) {
        // A null or empty list ends the load with ERROR_NULL_STRATEGY instead of building a
        // policy.
        if (strategies == null || strategies.size() <= 0) {
            if (listener != null) {
                listener.onBidError(TBVivaError.ERROR_NULL_STRATEGY,adRequest.getPlacementId());
            }
            return;
        }

        // playIndex records each strategy's position in the server's order, so the third entry
        // gets 2.
        for (int i = 0; i < strategies.size(); i++) {
            ADStrategy strategy = strategies.get(i);
            strategy.setPlayIndex(i);
        }
        // 回调给外部策略集合
        if (listener != null) {
            listener.onStrategiesLoaded(strategies,strategyConfig);
        }

        // 初始化策略运行算法
        switch (strategyConfig.policyType) {
            // policyType 0 (priority) and 1 (rotate) take policyArgument, 2 (bidding) does not,
            // and any other value assigns no policy here; strategyConfig is set because this runs
            // only from onSuccess.
            case 0:
                currentPolicy = new PriorityPolicy(listener, strategies,strategyConfig.policyArgument);
                break;
            case 1:
                currentPolicy = new RotatePolicy(listener, strategies,strategyConfig.policyArgument);
                break;
            case 2:
                currentPolicy = new BiddingPolicy(listener, strategies);
                break;
            default:
                break;
        }
        // 初始化完成，启动算法
        start();
    }

    /**
     * Sends the held request again, carrying every bid gathered so far; once stop() or a final
     * response has dropped the request, late price answers send nothing.
     */
    private void enqueueStrategyRequest() {
        if (strategyRequest == null) {
            return;
        }
        strategyRequest.setHeaderBiddings(headerBiddings);
        Networking.getRequestQueue().add(strategyRequest);
    }


    /**
     * Has no effect before a policy exists.
     */
    public void start(){
        if (currentPolicy != null) {
            currentPolicy.start();
        }
    }

    public void load(final TBVivaAdRequest request, int adType){
        // Resets the per-load state so bids and answers from an earlier load are not sent with
        // this one.
        this.adRequest = request;
        headerBiddings.clear();
        respondedStrategies.clear();
        strategies.clear();
        timedOut = false;

        StrategyRequest.StrategyCallback callback = new StrategyRequest.StrategyCallback() {
            @Override
            public void onSuccess(List<ADStrategy> allStrategies, LoadConfig config) {
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "onSuccess:"+config.biddingEnabled);
                strategyConfig = config;
                // Static and set by any controller's successful response; nothing here clears it.
                strategyLoaded = true;
                // The group id is stored per placement id in the shared static map; an empty id
                // leaves any earlier entry in place.
                if (!TextUtils.isEmpty(config.groupId)) {
                    placementGroups.put(request.getPlacementId(),config.groupId);
                }

                // With bidding on, this response is a first pass. Sources with hb 1 are split:
                // those with bid_type 1 join the price round, and for the others the listener
                // builds options that are sent as bids. Sources with any other hb value are
                // skipped.
                if (config.biddingEnabled) {
                    for (int i = 0; i < allStrategies.size(); i++) {
                        ADStrategy strategy = allStrategies.get(i);
                        if (strategy.getHb() == 1) {
                            if (strategy.getBid_type() == 1) {
                                strategies.add(strategy);
                            }else if (listener != null) {
                                Map<String,String> options = listener.buildBidOptions(strategy);
                                // A null options map leaves that source out of the bids.
                                if (options != null) {
                                    HeaderBidding.Builder builder = new HeaderBidding.Builder();
                                    builder.channel_id(strategy.getChannel_id());
                                    builder.options(options);
                                    builder.p_id(strategy.getPlacement_id());
                                    headerBiddings.add(builder.build());
                                }
                            }
                        }
                    }
                    if (strategies != null && strategies.size() > 0) {
                        // 过滤掉达到频控策略的广告源
                        Iterator<ADStrategy> iterator = strategies.iterator();
                        // Frequency-capped sources are reported with ERROR_AD_LOAD_FRE_FILTER and
                        // removed before any price is requested.
                        while (iterator.hasNext()) {
                            ADStrategy strategy = iterator.next();
                            if (StrategyPolicy.isFrequencyCapped(strategy)) {
                                PointReporter.reportError("error","load",request,strategy, TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(),"",
                                        TBVivaError.ERROR_AD_LOAD_FRE_FILTER.getMessage(), null);
                                iterator.remove();
                            }
                        }

                        // If any sources remain, the handler starts the price round and the
                        // request is sent again when the round ends; otherwise it is sent again at
                        // once with only the server-side bids.
                        if (strategies.size() > 0) {
                            timeoutHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    enqueueStrategyRequest();
                }else{
                    // A response without bidding is final, so the request is dropped and later
                    // price callbacks cannot send it again.
                    strategyRequest = null;

                    // 按广告位缓存配置值
                    if (config.groupCacheValue > 0) {
                        // A positive groupCacheValue is saved under the placement id in the SDK
                        // preferences; zero or less leaves any saved value unchanged.
                        SharedPreferences preferences = PrefsStore.getPreferences(ClientMetadata.getInstance().getContext());
                        preferences.edit().putInt(request.getPlacementId(),config.groupCacheValue).apply();
                    }

                    // 策略请求成功埋点上报输出
                    PointReporter.report("respond_aggre_strategy",request, null, new PointReporter.PointFiller() {
                        @Override
                        public void fill(Object pointEntity) {
                            if (pointEntity instanceof PointEntityWind) {
                                PointEntityWind wind = (PointEntityWind) pointEntity;
                                // The A/B group is attached only when A/B testing is on; the group
                                // id, the success flag "1" and the load id are always set.
                                if (config.abTestEnabled) {
                                    wind.setAb_test(String.valueOf(config.abTestGroup));
                                }
                                wind.setGroup_id(config.groupId);
                                wind.setIs_success("1");
                                wind.setLoad_id(request.getLoadId());
                            }
                        }
                    });
                    // dispatchStrategies receives the full server list, not the filtered bidding
                    // list.
                    dispatchStrategies(allStrategies);
                }
            }

            @Override
            public void onError(List<ADStrategy> allStrategies,ADStrategy result,int errorCode,String msg) {
                TBVivaLogUtil.e("StrategyRequest onErrorResponse:" + errorCode + " msg: " + msg);
                // As on success, the next load builds a new request instead of resending this one.
                strategyRequest = null;
                TBVivaError strategyRequestError = TBVivaError.ERROR_STRATEGY_REQUEST;
                // setMessage changes the object held by ERROR_STRATEGY_REQUEST itself, so later
                // readers of that shared value see this text.
                strategyRequestError.setMessage("error_code:" + errorCode + " msg:" + msg);

                // Reported with is_success "0" and is_out_sdk "0"; result is null when the failure
                // comes from load()'s own pre-checks.
                PointReporter.reportError("error","load",
                        request,result,errorCode,"",msg, new PointReporter.PointFiller() {
                            @Override
                            public void fill(Object pointEntity) {
                                if (pointEntity instanceof PointEntityWind) {
                                    PointEntityWind wind = (PointEntityWind) pointEntity;
                                    wind.setIs_success("0");
                                    wind.setIs_out_sdk("0");
                                }
                            }
                        });

                // Header-bidding sources are closed out: client-priced ones get onBidResult with
                // an empty price, and server-side ones with an hb response have their lose URL
                // reported as "lose". A null list from the pre-checks skips this step.
                if (allStrategies != null && allStrategies.size() > 0) {
                    for (int i = 0; i < allStrategies.size(); i++) {
                        ADStrategy strategy = allStrategies.get(i);
                        if (strategy != null && strategy.getHb() == 1) {
                            if (strategy.getBid_type() == 1) {
                                if (listener != null) {
                                    listener.onBidResult(strategy,"");
                                }
                            }else if (strategy.getHbResponse() != null){
                                LossReporter.reportLoss(strategy.getHbResponse().getLose_url(),
                                        "lose",strategy,request);
                            }
                        }
                    }
                }
                // onBidError comes last, after the bid results and loss reports.
                if (listener != null){
                    listener.onBidError(strategyRequestError,request.getPlacementId());
                }
            }
        };

        // The callback also serves as the failure path: a missing queue, an unreachable host, a
        // malformed URL or any throwable each end in onError with no strategies.
        try {
            String error = "";
            int code = 0;
            if (Networking.getRequestQueue() == null) {
                error = "RequestQueue is null";
                code = TBVivaError.ERROR_NETWORK.getErrorCode();

            }else{
                URL url = new URL(SdkSettings.getInstance().getStrategyRequestUrl());
                // Reachability is checked against the host of the configured strategy URL before
                // anything is queued.
                boolean reachable = SGVivaRequestUtil.isConnection(url.getHost());
                if (reachable) {
                    // If a request is still held, that request is queued again instead of a new
                    // one built for this call.
                    createStrategyRequest(request,callback);
                    Networking.getRequestQueue().add(strategyRequest);
                    return;
                }else{
                    error = "can't connection server";
                    code = TBVivaError.ERROR_NETWORK.getErrorCode();
                }
            }
            // 失败返回
            callback.onError(null,null,  code,  error);
        } catch (Throwable e) {
            // 失败返回
            callback.onError(null,null,TBVivaError.ERROR_STRATEGY_REQUEST.getErrorCode(),e.getMessage());
        }
    }

    /**
     * Hands the strategy to the current policy; nothing happens before a policy exists.
     */
    public void loadBackup(ADStrategy strategy) {
        if (currentPolicy != null) {
            currentPolicy.loadBackup(strategy);
        }
    }

    /**
     * Ends the load: no later batch starts, and a strategy request or price round still out is
     * dropped, so it cannot dispatch strategies afterwards.
     */
    public void stop(){
        if (currentPolicy != null) {
            currentPolicy.exhaust();
        }
        // Both kinds of message are removed, so neither a queued price-round start nor its timeout
        // fires after stop.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (strategyRequest != null) {
            strategyRequest.cancel();
            strategyRequest = null;
        }
    }

    /**
     * Passed to requestPrice; a source answers with success or failure, while onPriceTimeout is
     * called by the controller's own handler.
     */
    public interface PriceCallback {
        void onPriceTimeout(TBVivaAdapterError error);
        void onPriceFailure(ADStrategy strategy,TBVivaAdapterError error);
        void onPriceSuccess(ADStrategy strategy,String price);
    }

    /**
     * Besides receiving events, it supplies data: requestPrice answers through the given callback,
     * and buildBidOptions returns the options for a server-side bid, or null to leave the source
     * out.
     */
    public interface ControllerListener{
        void onStrategyStarted(ADStrategy strategy);
        void onStrategyEnded(ADStrategy strategy);
        void onBidResult(ADStrategy strategy,String price);
        void onStrategiesLoaded(List<ADStrategy> strategies,LoadConfig config);
        void onBidError(TBVivaError strategyRequestError,String placementId);
        void requestPrice(ADStrategy strategy,PriceCallback priceCallback);
        Map<String,String> buildBidOptions(ADStrategy strategy);
    }
}
