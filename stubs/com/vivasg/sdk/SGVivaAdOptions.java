/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): start options, app id and app key. */
package com.vivasg.sdk;

public class SGVivaAdOptions {
    private final String appId, appKey;

    public SGVivaAdOptions(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
}
