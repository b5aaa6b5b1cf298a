/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): a self-rendered native ad and its callbacks. */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.List;
import java.util.Map;

public interface KsNativeAd {
    int getECPM();
    void setBidEcpm(int ecpm);
    void reportAdExposureFailed(int code, AdExposureFailedReason reason);
    String getAdSourceLogoUrl(int type);
    int getMaterialType();
    List<KsImage> getImageList();
    void setVideoPlayListener(VideoPlayListener listener);
    View getVideoView(Context context, KsAdVideoPlayConfig config);
    void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews, AdInteractionListener listener);
    String getAppName();
    String getActionDescription();
    int getInteractionType();
    String getAdDescription();
    String getAppIconUrl();
    String getProductName();
    void setDownloadListener(KsAppDownloadListener listener);

    interface VideoPlayListener {
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayComplete();
        void onVideoPlayError(int what, int extra);
        void onVideoPlayResume();
        void onVideoPlayReady();
    }

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);
        void onAdShow(KsNativeAd ad);
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogShow();
    }
}
