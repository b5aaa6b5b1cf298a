/*
 * Starts strategies in fixed-size pages. The constructor cuts the list into consecutive pages of
 * at most maxPerGroup entries, start() launches the first page, and each loadBackup call retires
 * one strategy; the next page launches only once the current one is empty. currentGroup is a copy
 * of the page in progress, so removals leave the pages and the caller's list intact. A launched
 * strategy gets its page number (from 1) as load priority and its position in the page as play
 * priority. Frequency-capped strategies are reported as ended, the rest as started.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;

import java.util.ArrayList;
import java.util.List;

public class RotatePolicy extends StrategyPolicy {

    private HeaderBidController.ControllerListener listener;
    private int backupIndex = 0;
    private int maxPerGroup;
    private List<List<ADStrategy>> groups;
    private List<ADStrategy> currentGroup;

    public RotatePolicy(HeaderBidController.ControllerListener listener, List<ADStrategy> strategyList, int maxPerGroup) {
        this.listener = listener;

        this.maxPerGroup = maxPerGroup;
        this.groups = new ArrayList<>();
        this.currentGroup = new ArrayList<>();

        splitIntoGroups(strategyList);
    }

    private void splitIntoGroups(List<ADStrategy> strategies) {
        // A non-positive maxPerGroup means one page holding everything; an empty list gives 0 here
        // and takes the else branch, so start() still finds one empty page.
        int maxItemsPerPage = maxPerGroup <= 0 ? strategies.size() : Math.min(strategies.size(), maxPerGroup);
        if (maxItemsPerPage < strategies.size()) {
            int totalItems = strategies.size();
            // Ceiling division: 7 strategies with maxPerGroup 3 give (7+2)/3 = 3 pages covering
            // indexes 0-2, 3-5 and 6.
            int totalPages = (totalItems + maxItemsPerPage - 1) / maxItemsPerPage;
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                int startIndex = pageIndex * maxItemsPerPage;
                int endIndex = Math.min(startIndex + maxItemsPerPage, totalItems);
                // Pages are subList views of the caller's list, not copies.
                List<ADStrategy> pageList = strategies.subList(startIndex, endIndex);
                groups.add(pageList);
            }
        } else {
            groups.add(strategies);
        }
    }

    @Override
    public void start() {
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
    public void loadBackup(ADStrategy adStrategy) {
        synchronized (this) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG, " loadBackupStrategy backupIndex " + backupIndex + " currentStrategy " + currentGroup.size());
            if (currentGroup != null) {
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

    @Override
    public void exhaust() {
        // The next time the current page empties, loadBackup then moves past the last page and
        // launches nothing.
        backupIndex = groups.size();
    }
}
