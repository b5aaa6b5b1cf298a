/*
 * Launches an initial batch of strategies and then one more per loadBackup, in list order. start()
 * begins the first maxConcurrent entries, or all of them when maxConcurrent is zero or negative.
 * Each loadBackup begins the next unstarted entry, since loadedCount is the index of that entry.
 * exhaust() sets loadedCount to the list size, so later loadBackup calls do nothing. A
 * frequency-capped strategy is reported to the listener as ended, and any other as started.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;

import java.util.List;

public class PriorityPolicy extends StrategyPolicy {

    private HeaderBidController.ControllerListener listener;
    private List<ADStrategy> strategies;
    private int loadedCount = 0;
    /**
     * The initial batch all use load priority 1; each backup increments this before using it.
     */
    public int loadPriority;
    private int maxConcurrent;//最大并发

    public PriorityPolicy(HeaderBidController.ControllerListener listener, List<ADStrategy> strategies, int maxConcurrent) {
        this.listener = listener;
        this.strategies = strategies;
        this.maxConcurrent = maxConcurrent;
        loadPriority = 1;
    }

    @Override
    public void start() {
        TBVivaLogUtil.d(TBVivaLogUtil.TAG, String.format("initializeADStrategyList length %d, size %d, maxConcurrent %d",
                maxConcurrent <= 0 ? strategies.size() : Math.min(strategies.size(), maxConcurrent), strategies.size(), maxConcurrent));

        // Example: 5 strategies with maxConcurrent 2 give length 2, so indexes 0 and 1 start with
        // play priorities 1 and 2, and an empty list starts nothing.
        int length = maxConcurrent <= 0 ? strategies.size() : Math.min(strategies.size(), maxConcurrent);
        loadedCount = length;
        //最大并发加载广告源
        for (int i = 0; i < length; i++) {
            ADStrategy adStrategy = strategies.get(i);
            adStrategy.setLoadPriority(1);
            adStrategy.setPlayPriority(i+1);
            if(listener != null)
            {
                if(StrategyPolicy.isFrequencyCapped(adStrategy))
                {
                    listener.onStrategyEnded(adStrategy);
                }
                else {
                    listener.onStrategyStarted(adStrategy);
                }
            }
        }
    }

    @Override
    public void loadBackup(ADStrategy adStrategy) {
        synchronized (this) {
            // The argument is ignored and the entry comes from loadedCount alone; continuing the
            // example, the first call starts index 2 with load priority 2 and play priority 3.
            if(loadedCount < strategies.size())
            {
                loadPriority++;
                int index = loadedCount;
                ADStrategy backStrategy = strategies.get(loadedCount);
                backStrategy.setLoadPriority(loadPriority);
                backStrategy.setPlayPriority(index + 1);
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, " loadBackupStrategy backupIndex " + index + " name " + backStrategy.getName());
                loadedCount++;
                if(listener != null) {
                    if(StrategyPolicy.isFrequencyCapped(backStrategy))
                    {
                        listener.onStrategyEnded(backStrategy);
                    }
                    else {
                        listener.onStrategyStarted(backStrategy);
                    }
                }
            }
        }
    }

    @Override
    public void exhaust() {
        loadedCount = strategies.size();
    }
}
