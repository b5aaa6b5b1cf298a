/*
 * Starts ad strategies in runs of equal price. The constructor splits the list into runs, start()
 * launches the first run, and each loadBackup call retires one strategy; the next run launches
 * only once the current run is empty. currentGroup is a copy of the run in progress, so removals
 * never change groups. Each launched strategy gets its run number (from 1) as load priority and
 * its position in the run as play priority. The listener hears that it ended if frequency capped,
 * or that it started otherwise. A loadBackup before start() finds currentGroup empty and jumps
 * straight to the second run.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;

import java.util.ArrayList;
import java.util.List;

public class BiddingPolicy extends StrategyPolicy {

    private HeaderBidController.ControllerListener listener;
    private int backupIndex = 0;
    /**
     * Fixed run size cap: seven consecutive strategies at one price become groups of five and two.
     */
    private int maxPerGroup = 5;
    private List<List<ADStrategy>> groups;
    private List<ADStrategy> currentGroup;


    public BiddingPolicy(HeaderBidController.ControllerListener listener, List<ADStrategy> strategyList) {

        this.listener = listener;
        this.groups = new ArrayList<>();
        this.currentGroup = new ArrayList<>();

        groupByPrice(strategyList);
    }


    // consecutive strategies with the same price share a group of at most maxPerGroup
    private void groupByPrice(List<ADStrategy> strategies) {

        // The first group starts empty, so empty input yields one empty group and start() does
        // not fail on get(0).
        List<ADStrategy> firstGroup = new ArrayList<>();
        groups.add(firstGroup);

        for (int i = 0; i < strategies.size(); i++) {
            ADStrategy currentStrategy = strategies.get(i);
            List<ADStrategy> lastGroup = groups.get(groups.size() - 1);
            // Only the immediately preceding entry is compared, using equals: prices 10,10,8,10
            // give three groups, [10,10], [8] and [10].
            if (lastGroup.isEmpty() || (lastGroup.get(lastGroup.size() - 1).getPrice().equals(currentStrategy.getPrice()) && lastGroup.size() < maxPerGroup)) {
                lastGroup.add(currentStrategy);
            } else {
                List<ADStrategy> newGroup = new ArrayList<>();
                newGroup.add(currentStrategy);
                groups.add(newGroup);
            }
        }
    }

    @Override
    public void start() {
        // Resetting to the first run lets a repeated start() launch it again.
        backupIndex = 0;
        List<ADStrategy> currentList = groups.get(backupIndex);//first
        currentGroup.clear();
        currentGroup.addAll(currentList);
        for (int i = 0; i < currentList.size(); i++) {
            ADStrategy currentStrategy = currentList.get(i);
            currentStrategy.setLoadPriority(1);
            currentStrategy.setPlayPriority(i+1);
            if(listener != null)
            {
                if(StrategyPolicy.isFrequencyCapped(currentStrategy))
                {
                    listener.onStrategyEnded(currentStrategy);
                }
                else {
                    listener.onStrategyStarted(currentStrategy);
                }
            }
        }
    }

    @Override
    public void exhaust() {
        // Once the current run empties, the increment in loadBackup then lands past the last
        // group, so nothing more launches; strategies still in currentGroup are unaffected.
        backupIndex =  groups.size();
    }

    @Override
    public void loadBackup(ADStrategy adStrategy) {
        synchronized (this) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " currentStrategy " + currentGroup.size());
            if (currentGroup != null) {
                // Membership is only logged; removing a strategy that is not in the group changes
                // nothing.
                boolean contains = currentGroup.contains(adStrategy);
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, " loadBackupStrategy contains " + contains);
                currentGroup.remove(adStrategy);
                // the next group starts only once the current one is used up
                if (currentGroup.size() > 0) {
                    return;
                }
            }
            backupIndex++;
            TBVivaLogUtil.d(TBVivaLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " mStrategyGroup " + groups.size());
            if (backupIndex < groups.size()) {
                List<ADStrategy> list = groups.get(backupIndex);
                currentGroup.clear();
                currentGroup.addAll(list);
                for (int i = 0; i < list.size(); i++) {
                    ADStrategy backStrategy = list.get(i);
                    // For the second run backupIndex is 1, so every entry gets load priority 2.
                    backStrategy.setLoadPriority(backupIndex + 1);
                    backStrategy.setPlayPriority(i+1);
                    if (listener != null) {
                        if (StrategyPolicy.isFrequencyCapped(backStrategy)) {
                            listener.onStrategyEnded(backStrategy);
                        } else {
                            listener.onStrategyStarted(backStrategy);
                        }
                    }
                }
            }
        }
    }
}
