/*
 * Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): what one load asks for. The stand-in reads
 * the position id and the number of ads; orientation, width, reward extras and the bid response are taken
 * and not used.
 */
package com.kwad.sdk.api;

import java.util.Map;

public class KsScene {
    final long posId;
    final int adNum;

    private KsScene(Builder b) {
        posId = b.posId;
        adNum = b.adNum;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) { this.posId = posId; }

        public Builder screenOrientation(int orientation) { return this; }
        public Builder rewardCallbackExtraData(Map<String, String> extraData) { return this; }
        public Builder width(int px) { return this; }
        public Builder setBidResponseV2(String bidResponse) { return this; }
        public Builder adNum(int adNum) { this.adNum = adNum; return this; }
        public KsScene build() { return new KsScene(this); }
    }
}
