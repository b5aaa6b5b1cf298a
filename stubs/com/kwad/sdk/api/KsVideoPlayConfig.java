/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): how a full-screen video plays (the stand-in plays nothing). */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    public static class Builder {
        public Builder showLandscape(boolean landscape) { return this; }
        public Builder videoSoundEnable(boolean sound) { return this; }
        public KsVideoPlayConfig build() { return new KsVideoPlayConfig(); }
    }
}
