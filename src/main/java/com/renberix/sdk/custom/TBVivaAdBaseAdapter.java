/*
 * The controller calls attach, then loadInnerAd. That resets the load state, builds the local and
 * server extras, and waits for TBVivaCustomAdapterProxy.initChannel before the subtype's startLoad
 * runs. Subtypes report back through the call methods, and toConnector hands each event to the
 * connector on the main thread, together with the strategy current at the time of the call.
 * showInnerAd builds show extras from the stored server extras and calls startShow. loadSuccess
 * and readyTime describe the latest load; both are cleared on show and on destroy.
 */
package com.renberix.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.splash.TBVivaSplashEye;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The controller-facing base of every channel adapter: loads through the channel's proxy once the
 * channel is initialised, and passes the adapter's events to the controller (on the main thread).
 */
public abstract class TBVivaAdBaseAdapter {
    /**
     * Stays null until attach; toConnector drops every event while it is null.
     */
    private TBVivaAdConnector connector;
    /**
     * Package-private so subtypes in this package can read the request, as the native adapter does
     * for its ad count.
     */
    TBVivaAdRequest request;
    private ADStrategy strategy;
    private String loadId;
    private boolean loadSuccess;
    private long readyTime;
    /**
     * Replaced at each loadInnerAd; until the first load, optionInt and showInnerAd see an empty
     * map.
     */
    private Map<String, Object> serverExtras = new HashMap<>();

    /** Called by the controller that creates this adapter. */
    public void attach(TBVivaAdRequest request, ADStrategy strategy, TBVivaAdConnector connector) {
        this.request = request;
        this.strategy = strategy;
        this.connector = connector;
    }

    /** Server-to-server bidding: the channel's token, or null. */
    public Map<String, String> loadBidding(Activity activity, TBVivaAdRequest request, ADStrategy strategy) {
        // Does not call attach, so this adapter's own request, strategy and extras are left
        // unchanged.
        Context context = contextOf(activity);
        // The null listener means no wait: a channel whose init is still running is asked for its
        // token anyway.
        TBVivaCustomAdapterProxy proxy = TBVivaCustomAdapterProxy.initChannel(context, strategy, null);
        return proxy == null ? null : proxy.getBiddingToken(context, localExtras(), serverExtrasOf(strategy));
    }

    public void loadInnerAd(final Activity activity, final ViewGroup viewGroup, TBVivaAdRequest request, ADStrategy strategy, boolean biddingPrice) {
        // Keeps the current connector and replaces only the request and strategy.
        attach(request, strategy, connector);
        loadId = request.getLoadId();
        // Reset so that success from an earlier load is not taken for this one.
        loadSuccess = false;
        readyTime = 0;
        final Map<String, Object> localExtras = localExtras();
        serverExtras = serverExtrasOf(strategy);
        // The listener runs at once when the channel is ready or has no proxy class, otherwise
        // when its init finishes; it reads the serverExtras field at that moment, so a newer load
        // in between supplies its own map.
        TBVivaCustomAdapterProxy.initChannel(contextOf(activity), strategy, error -> {
            if (error != null) callLoadFail(error);
            else startLoad(activity, viewGroup, localExtras, serverExtras);
        });
    }

    /** The subtype's own loadAd. */
    abstract void startLoad(Activity activity, ViewGroup viewGroup, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    /** The subtype's own showAd; banner and native adapters are never shown. */
    void startShow(Activity activity, ViewGroup viewGroup, ADStrategy strategy, Map<String, Object> showExtras) {
    }

    /** Shows with the server extras plus the price; a bidding source is told it won first. */
    public void showInnerAd(Activity activity, ViewGroup viewGroup, ADStrategy strategy) {
        // Copied so the eCpm added below stays out of the stored server extras.
        Map<String, Object> showExtras = new HashMap<>(serverExtras);
        int biddingType = getBiddingType();
        // Bidding types 0 and 1 both pass the strategy's ecpm as "eCpm" and report a win before
        // the show; type -1 does neither.
        if (biddingType == 0 || biddingType == 1) {
            showExtras.put("eCpm", strategy.getEcpm());
            notifyBiddingResult(true, strategy.getEcpm());
        }
        // Cleared before the show starts, so isLoadSuccess is false from then on.
        loadSuccess = false;
        startShow(activity, viewGroup, strategy, showExtras);
    }

    private Map<String, Object> localExtras() {
        Map<String, Object> extras = new HashMap<>();
        // Request options go in first, so a "TB_UserId" option is overwritten by the request's
        // user id.
        if (request.getOptions() != null) extras.putAll(request.getOptions());
        extras.put("TB_UserId", request.getUserId());
        return extras;
    }

    /** The source's options, its network placement id and, for a client-side bidder, its floor (its ecpm). */
    private static Map<String, Object> serverExtrasOf(ADStrategy strategy) {
        // Throws NullPointerException if the strategy's options are null; a "placementId" option
        // is overwritten by the network placement id.
        Map<String, Object> extras = new HashMap<>(strategy.getOptions());
        extras.put("placementId", strategy.getPlacement_id());
        // Example: ecpm "12.8" gives bidFloor 12, because the cast truncates; a null or
        // unparseable ecpm throws a RuntimeException and adds no floor, and an existing bidFloor
        // option is kept.
        if (strategy.getHb() == 1 && strategy.getBid_type() == 1 && !extras.containsKey("bidFloor")) {
            try {
                extras.put("bidFloor", (int) Double.parseDouble(strategy.getEcpm()));
            } catch (RuntimeException ignored) {
            }
        }
        return extras;
    }

    /** An int setting of this source from the server extras. */
    int optionInt(String key, int defaultValue) {
        Object value = serverExtras.get(key);
        try {
            // Goes through the string form: "30" or the Integer 30 gives 30, but "1.5" fails
            // parseInt and gives the default.
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static Context contextOf(Activity activity) {
        // Uses the activity when there is one, otherwise ClientMetadata's context; when
        // ClientMetadata.getInstance() is null the result is the null activity.
        return activity != null || ClientMetadata.getInstance() == null ? activity : ClientMetadata.getInstance().getContext();
    }

    /**
     * The strategy argument is ignored.
     */
    public boolean isReady(ADStrategy strategy) {
        return isReady();
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public long getAdapterReadyTime() {
        return readyTime;
    }

    public void destroy() {
        // The subtype's destroyAd runs before the load state is cleared.
        destroyAd();
        loadSuccess = false;
        readyTime = 0;
    }

    /**
     * The strategy argument is ignored; only win and price reach the subtype.
     */
    public void notifyBiddingResult(boolean win, ADStrategy strategy, String price) {
        notifyBiddingResult(win, price);
    }

    public View getBannerView() {
        return null;
    }

    /** A splash channel's follow-up view after close, if it has one. */
    public TBVivaSplashEye getSplashEyeAd() {
        return null;
    }

    /** -1 no bidding, 0 server-to-server, 1 client-side price. */
    public int getBiddingType() {
        // Example: hb 1 with bid_type 0 gives 0; any hb other than 1 gives -1 whatever bid_type
        // holds.
        return strategy != null && strategy.getHb() == 1 ? strategy.getBid_type() : -1;
    }

    public String getHbResponseStr() {
        return strategy == null || strategy.getHbResponse() == null ? null : strategy.getHbResponse().getPayload();
    }

    public String getUserId() {
        return request == null ? null : request.getUserId();
    }

    public String getLoadId() {
        return loadId;
    }

    public int getChannelId() {
        return strategy == null ? 0 : strategy.getChannel_id();
    }

    public AdInfo getAdInFo() {
        return new AdInfo(request, strategy);
    }

    /** Sends an event to the controller on the main thread. */
    protected void toConnector(BiConsumer<TBVivaAdConnector, ADStrategy> event) {
        // Both are read on the calling thread, so a later attach does not redirect an event that
        // is already posted.
        final TBVivaAdConnector c = connector;
        final ADStrategy s = strategy;
        if (c == null) return;
        // On the main thread the event runs at once, inside this call; from any other thread it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) event.accept(c, s);
        else new Handler(Looper.getMainLooper()).post(() -> event.accept(c, s));
    }

    public void callLoadSuccess() {
        loadSuccess = true;
        // Wall-clock milliseconds of the successful load.
        readyTime = System.currentTimeMillis();
        toConnector((c, s) -> c.adapterDidLoadAdSuccessAd(this, s));
    }

    public void callLoadFail(TBVivaAdapterError error) {
        toConnector((c, s) -> c.adapterDidFailToLoadAd(this, s, error));
    }

    public void callLoadBiddingSuccess(BidPrice bidPrice) {
        // getPrice is called when the lambda runs, which can be later on the main thread.
        toConnector((c, s) -> c.adapterDidLoadBiddingPriceSuccess(this, s, bidPrice.getPrice()));
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public abstract void destroyAd();

    public abstract boolean isReady();

    public abstract void notifyBiddingResult(boolean win, String price);
}
