/*
 * Adapter-to-controller callbacks, each naming the strategy it belongs to: load results, bidding
 * price and result, then show events such as start, end, show failure, close, click, reward and
 * skip.
 */
package com.renberix.sdk.base;

import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.ADStrategy;

/**
 * Where an adapter's events go: the controller that created it. The controllers also call these
 * themselves (on timeouts) with a null adapter.
 */
public interface TBVivaAdConnector {
    void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error);

    void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, ADStrategy strategy, String price);

    void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, TBVivaAdapterError error);

    void adapterDidCloseAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidAdClick(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy, boolean reward);

    void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, ADStrategy strategy);

    void notifyBiddingResult(ADStrategy strategy, String price);

    /**
     * False unless a controller overrides it; NativeAdController keeps this default.
     */
    default boolean isRefreshEnabled() {
        return false;
    }
}
