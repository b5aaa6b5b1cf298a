/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): start options (the app key is taken and not used). */
package com.vivasg.sdk;

public class SGVivaAdOptions {
    private final String appId;

    public SGVivaAdOptions(String appId, String appKey) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }
}
