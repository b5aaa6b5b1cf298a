/*
 * Base for the loading policies: subclasses start their first strategies in start(), start more in
 * loadBackup(), and stop further starts in exhaust(). isFrequencyCapped decides whether a strategy
 * is reported as ended instead of started.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.FreEntity;

import java.util.List;

public abstract class StrategyPolicy {

    public abstract void start();
    public abstract void loadBackup(ADStrategy adStrategy);
    public abstract void exhaust();

    /**
     * Checks the day, hour and seconds limits in that order and returns true at the first one hit;
     * a null strategy, ad type 5, or limits of 0 never cap.
     */
    public static boolean isFrequencyCapped(ADStrategy strategy){
        if(strategy != null){
            if(strategy.getAdType() == 5){
                TBVivaLogUtil.d("-------------StrategyFilter NativeAd--------------");
            }
            else {
                int frequencyDay = strategy.getFrequency_day();
                if(frequencyDay != 0) {
                    List<FreEntity> dayList = FrequencyDao.getInstance().queryByDay(strategy.getPlacement_id());
                    TBVivaLogUtil.d(frequencyDay +"-------------dayList--------------" + dayList.size());
                    // Strictly greater: with frequency_day 3, four records cap the strategy and
                    // three do not.
                    if (dayList.size() > frequencyDay) {
                        return true;
                    }
                }
                int frequencyHour = strategy.getFrequency_hour();
                if(frequencyHour != 0) {
                    List<FreEntity> hourList = FrequencyDao.getInstance().queryByHour(strategy.getPlacement_id());
                    TBVivaLogUtil.d(frequencyHour +"-------------hourList--------------" + hourList.size());
                    if (hourList.size() > frequencyHour) {
                        return true;
                    }
                }
                int frequencySecs = strategy.getFrequency_secs();
                if(frequencySecs != 0) {
                    FreEntity freEntity = FrequencyDao.getInstance().queryLatest(strategy.getPlacement_id());
                    if (freEntity != null) {
                        // Both sides are in seconds: with the latest record 20 s old and
                        // frequency_secs 60 the strategy is capped, and with no record it is not.
                        long elapsedSecs = ((System.currentTimeMillis()/1000) - freEntity.getTimeStamp());
                        TBVivaLogUtil.d(frequencySecs +"-------------freEntity--------------" + elapsedSecs);
                        if (elapsedSecs < frequencySecs) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
