/* Stand-in for the GDT ad network SDK (com.qq.e): the user id and custom data a server-side reward check would carry; the stand-in checks nothing. */
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    public static class Builder {
        public Builder setUserId(String userId) { return this; }
        public Builder setCustomData(String customData) { return this; }
        public ServerSideVerificationOptions build() { return new ServerSideVerificationOptions(); }
    }
}
