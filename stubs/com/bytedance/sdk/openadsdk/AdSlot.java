/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): an ad request. It keeps what the
 * stand-in fills from (code id, count, express size); the other settings are accepted and dropped.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final int adCount;
    final float width, height;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        adCount = Math.max(1, b.adCount);
        width = b.width;
        height = b.height;
    }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private float width, height;

        public Builder setCodeId(String codeId) { this.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { adCount = count; return this; }
        public AdSlot build() { return new AdSlot(this); }
    }
}
