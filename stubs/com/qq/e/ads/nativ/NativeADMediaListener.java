/* Stand-in for the GDT ad network SDK (com.qq.e): a self-rendered native ad's video events; the stand-in's ads have no video. */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();
    void onVideoLoading();
    void onVideoReady();
    void onVideoLoaded(int videoDuration);
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoStop();
    void onVideoCompleted();
    void onVideoError(AdError error);
    void onVideoClicked();
}
