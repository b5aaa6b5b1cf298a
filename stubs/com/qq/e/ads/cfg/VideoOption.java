/* Stand-in for the GDT ad network SDK (com.qq.e): video play options; the stand-in plays no video, so they change nothing. */
package com.qq.e.ads.cfg;

public class VideoOption {
    public enum AutoPlayPolicy { WIFI, ALWAYS, NEVER }

    public static class Builder {
        public Builder setNeedCoverImage(boolean need) { return this; }
        public Builder setNeedProgressBar(boolean need) { return this; }
        public Builder setEnableDetailPage(boolean enable) { return this; }
        public Builder setEnableUserControl(boolean enable) { return this; }
        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { return this; }
        public Builder setDetailPageMuted(boolean muted) { return this; }
        public VideoOption build() { return new VideoOption(); }
    }
}
