/*
 * Carries one placement's loading settings as public mutable fields, with no validation.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.models.ADStrategy;

import java.util.List;

public class LoadConfig {
    public int channelId;
    public String placementId;
    public int sortOrder;
    public int loadTimeout;
    public boolean enabled;
    public int intervalSecs;
    public  int maxShows;
    public boolean cacheEnabled;
    public int priority;
    public boolean autoLoad;
    public boolean preload;
    public List<ADStrategy> strategies;
    public boolean biddingEnabled;
    public String groupId;
    public int groupCacheValue;
    public boolean abTestEnabled;
    public int abTestGroup;
    public int policyType;
    public int policyArgument;
    public int priceTimeoutSeconds;
    public int loadModel;
    public int concurrentCount;

    /**
     * The constructor sets only eleven fields, and sortOrder is the last parameter even though it
     * is declared third. The rest, including strategies, biddingEnabled and the group, test and
     * policy fields, keep Java defaults (null, false or 0) until they are assigned directly or
     * through setStrategies.
     */
    public LoadConfig(int channelId, String placementId, int loadTimeout, boolean enabled, int intervalSecs, int maxShows, boolean cacheEnabled,
                      int priority,
                      boolean autoLoad,
                      boolean preload,
                      int sortOrder) {
        this.channelId = channelId;
        this.placementId = placementId;
        this.loadTimeout = loadTimeout;
        this.enabled = enabled;
        this.intervalSecs = intervalSecs;
        this.maxShows = maxShows;
        this.cacheEnabled = cacheEnabled;
        this.priority = priority;
        this.autoLoad = autoLoad;
        this.preload = preload;
        this.sortOrder = sortOrder;
    }

    public List<ADStrategy> getStrategies() {
        return strategies;
    }

    /**
     * Keeps the caller's list reference as given.
     */
    public void setStrategies(List<ADStrategy> strategies) {
        this.strategies = strategies;
    }
}
