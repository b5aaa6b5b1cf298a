/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): one native ad, its texts made from its id. */
package com.mbridge.msdk.out;

public class Campaign {
    private final String id;

    Campaign(String id) { this.id = id; }

    public String getId() { return id; }
    public String getAppName() { return "Ad " + id; }
    public String getAppDesc() { return "Placeholder ad " + id; }
    public String getAdCall() { return "Open"; }
    /**
     * Always empty in this stub; the SDK gives the ad's icon URL.
     */
    public String getIconUrl() { return ""; }
}
