package com.renberix.vivaks;

import android.app.Activity;

import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one network ad per instance. Load, bid and play outcomes go back to the caller through
 * AdListener.
 */
public abstract class VivaksInterstitialAd {
    /**
     * 释放相关的资源
     */
    public abstract void destroy();

    /**
     * @return 广告是否准备完成（能否调用 show 方法）
     */
    public abstract boolean isReady();

    /**
     * 加载广告
     * @param placementId 广告位 ID
     * @param localParams 本地扩展信息
     * @param serverInfo 服务端下发的信息
     */
    public abstract void loadAd(String placementId, Map<String, Object> localParams, Map<String, Object> serverInfo);

    /** Notify the network of the result of the bid results.
     * @param biddingResult Notify the network of the result of the bid results
     * @param biddingPrice Bidding price
     */
    public abstract void notifyBiddingResult(boolean biddingResult, String biddingPrice);

    /**
     * 展示广告
     * @param context 广告关联的上下文
     * @param configInfo 广告 SDK 需要的配置
     * @param serverInfo 服务端下发的信息
     */
    public abstract void showAd(Activity context, HashMap<String, String> configInfo, Map<String, Object> serverInfo);

    /**
     * Event sink for one ad instance. The bid price arrives as a decimal string. The shown
     * implementations skip every event when the listener is null.
     */
    public interface AdListener {
        /**
         * 插屏广告下载成功
         */
        void onInterstitialAdLoadSuccess();

        /**
         * 竞价结果回调
         * @param biddingPrice 竞价价格
         */
        void adapterDidLoadBiddingPriceSuccess(String biddingPrice);

        /**
         * 插屏广告下载失败
         * @param error 错误原因
         */
        void onInterstitialAdFailToLoad(TBVivaAdapterError error);

        /**
         * 插屏广告预加载成功
         */
        void onInterstitialAdPreLoadSuccess();

        /**
         * 插屏广告播放失败
         * @param error 错误原因
         */
        void onInterstitialAdFailToPlaying(TBVivaAdapterError error);

        /**
         * 插屏广告播放开始
         */
        void onInterstitialAdStartPlaying();

        /**
         * 插屏广告被点击
         */
        void onInterstitialAdClick();

        /**
         * 插屏广告播放结束
         */
        void onInterstitialAdPlayEnd();

        /**
         * 插屏广告播关闭
         */
        void onInterstitialAdClose();
    }
}
